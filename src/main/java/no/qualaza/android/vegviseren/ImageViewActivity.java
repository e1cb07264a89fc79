/*
 * Shows one image file picked by the launching intent's data Uri, decoded with the current display
 * size as its target width and height. The File resolved in onCreate is kept in target. When the
 * Up button is pressed, that File is set as a file Uri on the parent activity's intent before
 * navigating.
 */
package no.qualaza.android.vegviseren;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.File;
import java.io.IOException;

import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.AlbumRowAdapter;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageViewActivity extends AppCompatActivity {
  
  private static final Logger log = LoggerFactory.getLogger(ImageViewActivity.class);
  /**
   * Set in onCreate and reused when navigating up.
   */
  private File target;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent thisIntent = getIntent();
    
    NightModeUtil.setContentViewAndToolbar(this, 
        new SharedPreferenceStorage(this).getNightMode(), R.layout.image_view_activity, R.id.toolbar);
    
    ActionBarUtil.initActionBar(getSupportActionBar(), getWindow());
    
    // The intent must carry a data Uri, since getFile reads its path without a null check.
    target = getFile(thisIntent.getData());
    
    ImageView image = (ImageView) findViewById(R.id.image);
    if (image != null) {
      DisplayMetrics metrics = new DisplayMetrics();
      // The display size in pixels becomes the target width and height handed to the sampled
      // decode.
      getWindowManager().getDefaultDisplay().getMetrics(metrics);

      Bitmap bitmap = AlbumRowAdapter.decodeSampledBitmapFromPath(target.getAbsolutePath(),
          metrics.widthPixels, metrics.heightPixels, true);

      image.setImageBitmap(bitmap);
    }
    
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    log.debug("Option menu item group {} item {}",item.getGroupId(), item.getItemId());
    switch (item.getItemId()) {
    case android.R.id.home:
      // Respond to the action bar's Up/Home button
      Intent upIntent = NavUtils.getParentActivityIntent(this);
      // With no parent activity declared, nothing happens, but the event is still reported as
      // handled.
      if (upIntent != null) {
        upIntent.setData(Uri.fromFile(target));
        NavUtils.navigateUpTo(this, upIntent);
      }
      return true;
    default:
      return super.onOptionsItemSelected(item);
    }
  }
  
  /**
   * Creates an empty file when none exists at the path; an IOException is only printed, and the
   * File is returned either way.
   */
  private File getFile(Uri image) {
    String path = image.getPath();
    File file = new File(path);
    try {
      if (!file.exists()) {
        file.createNewFile();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file;
  }
  
}
