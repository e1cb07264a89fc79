/*
 * Shows one image file named by the launching intent's data URI and lets the user edit its EXIF
 * user comment. onCreate resolves that file into target, which every other method reads. The
 * description field is filled from EXIF, and the save button paints the text onto the image before
 * writing it back to EXIF. The map menu item and the navigate button appear only when ExifUtil
 * finds a GPS position in the file. Deleting returns IMAGE_DELETED together with the position the
 * caller passed in.
 */
package no.qualaza.android.vegviseren;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.AlbumRowAdapter;
import no.qualaza.android.vegviseren.util.ExifUtil;
import no.qualaza.android.vegviseren.util.ImageEditor;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.ShareUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.geo.GpsCoordinates;

import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.ImageWriteException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageInfoActivity extends AppCompatActivity {
    private static final Logger log = LoggerFactory.getLogger(ImageInfoActivity.class);
    /**
     * Custom result code, distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int IMAGE_DELETED = 1001;
    public static final String IMAGE_POSITION = "IMAGE_POSITION";

    private EditText description;
    private File target;
    private int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        SharedPreferenceStorage sharedPreferenceStorage = new SharedPreferenceStorage(this);
        NightModeUtil.setContentViewAndToolbar(this,
                sharedPreferenceStorage.getNightMode(),R.layout.image_info_activity,R.id.info_toolbar);
        ActionBarUtil.initActionBar(getSupportActionBar(),getWindow());
        target = getFile(intent.getData());
        // -1 when the extra is absent; it is handed back unchanged with the delete result.
        position = intent.getIntExtra(IMAGE_POSITION, -1);
        description = (EditText) findViewById(R.id.description);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        if (imageView != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // Example: on a 1080 by 2340 screen, size is 540, and the bitmap is requested at 540
            // for both dimensions, not at full resolution.
            int size = Math.min(width,height)/2;
            Bitmap b = AlbumRowAdapter.decodeSampledBitmapFromPath(target.getAbsolutePath(),size,size,false);
            imageView.setImageBitmap(b);
        }
        // Tapping the preview opens the picture in ImageViewActivity.
        if (imageView != null) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPicture();
                }
            });
        }

        String comment = ExifUtil.getUserComment(target);
        description.setText(comment);
        initNavigateToButton();
        Button button = (Button) findViewById(R.id.save_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is painted onto the image and then written to EXIF. On a failure the
                // user is told and the activity stays open with the comment.
                try {
                    ImageEditor.paintCommentOnImage(target.getPath(), description.getText().toString());
                    ExifUtil.writeUserComment(target, description.getText().toString());
                }
                catch (Exception e) {
                    log.error("Could not save image file ", e);
                    Toast.makeText(ImageInfoActivity.this, R.string.error_saving_picture, Toast.LENGTH_LONG).show();
                    return;
                }
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.image_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This local holds GPS coordinates; it is not the list-position field of the same name.
        GpsCoordinates position = null;
        try {
            // Re-read each time the menu is prepared; any exception leaves the value null, which
            // hides the map item.
            position = ExifUtil.getImagePosition(target);
        }
        catch (Exception e) {
            log.error("Could not open image file ", e);
        }

        MenuItem mapItem = menu.findItem(R.id.show_map);
        if (mapItem != null) {
            mapItem.setVisible(position != null);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.debug("Option menu item group {} item {}", item.getGroupId(), item.getItemId());

        int i = item.getItemId();
        if (i == android.R.id.home) {
            NavUtils.navigateUpTo(this, NavUtils.getParentActivityIntent(this));
            return true;

        } else if (i == R.id.delete) {
            deletePicture();
            return true;

        } else if (i == R.id.share) {
            // Only the EXIF comment is written before sharing, without painting it onto the image
            // as save does; a failure is logged and sharing still goes ahead.
            try {
                ExifUtil.writeUserComment(target, description.getText().toString());
            } catch (IOException | ImageReadException | ImageWriteException e) {
                log.debug("Could not write description",e);
            }
            ShareUtil.sharePicture(this, target);
            return true;

        } else if (i == R.id.show_map) {
            showPictureInMap();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }


    private File getFile(Uri imageUri) {
        // Only the URI's path is used, so the data must be a file URI; a missing file is created
        // empty.
        File file = new File(imageUri.getPath());
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    private void viewPicture() {
        Intent intent = new Intent(this, ImageViewActivity.class);
        intent.setData(Uri.fromFile(target));
        startActivity(intent);
    }

    private void deletePicture() {

        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.delete_image))
                .setMessage(getResources().getQuantityString(R.plurals.delete_images_question, 1))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The return value of delete is not checked; the result is set and the
                        // activity finishes either way.
                        target.delete();
                        setResult(IMAGE_DELETED, new Intent().putExtra(IMAGE_POSITION, position));
                        finish();
                    }
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    private void showPictureInMap() {
        ArrayList<CharSequence> imageUris = new ArrayList<>();
        imageUris.add(target.getAbsolutePath());
        Intent intent = new Intent(this, MapsActivity.class);
        intent.putCharSequenceArrayListExtra("images", imageUris);
        // Sent with a one-entry image list holding only this file's absolute path.
        intent.putExtra("show_all_markers", true);
        startActivity(intent);
    }


    private void initNavigateToButton() {
        Button navigateToButton = (Button) findViewById(R.id.navigateToButton);
        GpsCoordinates position = null;
        try {
            if (target != null) {
                position = ExifUtil.getImagePosition(target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ImageReadException e) {
            e.printStackTrace();
        }
        // No target, a read failure, or no GPS tag all leave the value null, and the button is
        // then removed from the layout.
        if (position == null) {
            navigateToButton.setVisibility(View.GONE);
        } else {
            // Copied into effectively final locals so the click listener can capture them.
            double lat = position.getLatitude();
            double lon = position.getLongitude();
            navigateToButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateTo(lat, lon);
                }
            });
        }
    }

    private void navigateTo(double latitude, double longitude) {

        // Locale.US forces a decimal point whatever the device locale. Example: 59.912345 is
        // formatted as "59.9123", and four decimals give roughly 11 m of latitude precision.
        String navigationUri = String.format(Locale.US, "google.navigation:ll=%.4f,%.4f", latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigationUri));

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this,
                    R.string.navigation_not_supported,
                    Toast.LENGTH_LONG).show();
        }
    }

}
