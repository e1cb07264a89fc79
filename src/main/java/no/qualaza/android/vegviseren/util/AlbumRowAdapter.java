/*
 * Fills each album row from one photo file: the file name, the EXIF date and a thumbnail decoded
 * from disk on every getView, plus a check box that reflects whether the photo is in a Set the
 * caller owns. The adapter writes straight into that Set as boxes are ticked, so the caller reads
 * the selection from its own reference. decodeSampledBitmapFromPath reads the image bounds first,
 * picks a power-of-two sample size, and can then scale the result to fit.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.Set;

import no.qualaza.android.vegviseren.R;

/**
 * The album's rows: thumbnail, name, date taken and a check box for selecting the photo.
 */
public class AlbumRowAdapter extends ArrayAdapter<File> {

    /**
     * Target for both width and height of the thumbnail; the sample size stops doubling once
     * either side would fall below it.
     */
    private static final int THUMBNAIL_SIZE = 96;
    /**
     * The caller's own Set, held by reference: ticking or unticking a box adds or removes the file
     * there directly.
     */
    private final Set<File> selected;

    public AlbumRowAdapter(Context context, List<File> photos, Set<File> selected) {
        super(context, R.layout.album_row, R.id.album_name, photos);
        this.selected = selected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; a new one is inflated with attachToRoot
        // false because the list attaches it itself.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.album_row, parent, false);
        File photo = getItem(position);
        ((TextView) row.findViewById(R.id.album_name)).setText(photo.getName());
        // A null date becomes an empty string, so a recycled row never keeps the previous photo's
        // date.
        String date = ExifUtil.getDateTaken(photo);
        ((TextView) row.findViewById(R.id.album_date)).setText(date == null ? "" : date);
        ((ImageView) row.findViewById(R.id.album_thumbnail)).setImageBitmap(
                decodeSampledBitmapFromPath(photo.getAbsolutePath(), THUMBNAIL_SIZE, THUMBNAIL_SIZE, false));
        CheckBox checkBox = row.findViewById(R.id.album_checkbox);
        // The listener must be cleared before setChecked; otherwise on a recycled row the old
        // listener, bound to an earlier photo, would fire and add or remove that other photo.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(selected.contains(photo));
        // The new listener captures this row's photo, so later ticks change the Set for the right
        // file.
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            if (checked) selected.add(photo); else selected.remove(photo);
        });
        return row;
    }

    /**
     * Decodes the image subsampled to about the requested size; with fit, it is also scaled to
     * fit inside the requested size exactly.
     *
     * @return the bitmap, or null when the file is no image.
     */
    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that does not decode leaves the dimensions at zero or below, so the method
        // returns null.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // Doubles while both halved sides stay at or above the target. Example: 4000x3000 with
        // 96x96 passes at 1, 2, 4 and 8 and stops at 16 (3000/32 = 93 < 96), giving a 250x187
        // bitmap, never smaller than the target.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (!fit || bitmap == null) {
            return bitmap;
        }
        // The smaller ratio keeps both sides inside the target. For 250x187 into 96x96 the scale
        // is 96/250 = 0.384, giving 96x72.
        float scale = Math.min((float) reqWidth / bitmap.getWidth(), (float) reqHeight / bitmap.getHeight());
        // Math.max keeps each side at least 1, because createScaledBitmap rejects a zero width or
        // height.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
