package no.qualaza.android.vegviseren.camerax;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Size;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;
import java.util.Locale;

import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;

/**
 * Static helpers shared by the CameraX screen for sizes, view text and frame decoding.
 */
class CameraXUtils {

    /**
     * Converts a WXH dimension String and the orientation to a Size.
     *
     * @param imageResolution a WXH String e.g. 1200x1600
     * @param orientation     phone orientation, e.g. Configuration.ORIENTATION_UNDEFINED
     *
     * @return a Size object representing the dimensions
     */
    static Size toSize(String imageResolution, Integer orientation) {
        // Limit 2 splits at the first "x" only; a string without "x" fails on index 1, and
        // non-numeric parts throw NumberFormatException.
        final String[] imageSize = imageResolution.split("x", 2);
        // Only ORIENTATION_PORTRAIT keeps the order; landscape and undefined both swap width and
        // height.
        return (orientation == Configuration.ORIENTATION_PORTRAIT)
                ? new Size(Integer.parseInt(imageSize[0]), Integer.parseInt(imageSize[1]))
                : new Size(Integer.parseInt(imageSize[1]), Integer.parseInt(imageSize[0]));
    }

    /** Update the view with image dimensions
     *
     * @param imageSizeText Text view for the image size
     * @param size          The dimensions of the image
     */
    static void setImageSizeText(TextView imageSizeText, Size size) {
        imageSizeText.setText(String.format(Locale.getDefault(), "%dx%d", size.getWidth(), size.getHeight()));
    }

    /** Update the view with formatted road reference text
     *
     * @param roadNetAndFormat  See {@link RoadRefFormatter#format(RoadRefParcel, String)}
     * @param roadRef           See above
     * @param roadRefView       A view for the formatted road reference text
     * @param streetNameView    A view for the street name
     */
    static void setRoadRefText(String roadNetAndFormat, RoadRefParcel roadRef, TextView roadRefView, TextView streetNameView) {
        roadRefView.setText(RoadRefFormatter.format(roadRef, roadNetAndFormat));
        // A null road reference or a null or empty name hides the street view.
        String streetName = (roadRef == null) ? "" : roadRef.getName();
        streetName = (streetName == null || streetName.length() == 0) ? "" : streetName;
        streetNameView.setText(streetName);
        streetNameView.setVisibility(streetName.equals("") ? View.GONE : View.VISIBLE);
    }

    /**
     * Converts an ImageProxy to a bitmap.
     *
     * @param imageProxy The ImageProxy to convert.
     * @return The resulting Bitmap.
     */
    static Bitmap imageProxyToBitmap(@NonNull ImageProxy imageProxy) {
        // Only plane 0 is decoded, so this depends on a single-plane encoded frame such as JPEG;
        // BitmapFactory returns null if the bytes cannot be decoded.
        final byte[] data = getByteArrayFromByteBuffer(imageProxy.getPlanes()[0].getBuffer());
        return BitmapFactory.decodeByteArray(data, 0, data.length, getBitmapFactoryOptions());
    }


    /**
     * Get decoding options for a mutable bitmap
     *
     * @return options
     */
    private static BitmapFactory.Options getBitmapFactoryOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoded bitmap is mutable, so callers may draw on it in place.
        options.inMutable = true;
        return options;
    }

    /**
     * Get byte array of image data from byte buffer from an image.
     *
     * @param buffer Buffer
     * @return Array of bytes
     */
    private static byte[] getByteArrayFromByteBuffer(@NonNull ByteBuffer buffer) {
        // Copies from the buffer's current position; get advances it, so a second call on the same
        // buffer yields no bytes.
        byte[] bytes = new byte[buffer.remaining()];
        buffer.get(bytes, 0, bytes.length);
        return bytes;
    }

}
