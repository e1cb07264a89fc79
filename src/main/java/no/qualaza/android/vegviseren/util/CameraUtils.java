package no.qualaza.android.vegviseren.util;

import android.hardware.Camera;
import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for the legacy camera: the back camera, picture sizes and the orientation of a JPEG.
 */
public final class CameraUtils {

    /** Used when the camera reports no picture sizes. */
    private static final String DEFAULT_SIZE = "1600x1200";
    private static final String AVAILABLE_IMAGE_SIZES = "available_image_sizes";

    private CameraUtils() {
    }

    /**
     * @return the id of the first back-facing camera.
     * @throws IllegalStateException when there is none.
     */
    public static int findBackCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return id;
            }
        }
        throw new IllegalStateException("No back camera");
    }

    /**
     * @return the degrees the JPEG must be turned clockwise to be upright, from its EXIF orientation.
     */
    public static int getOrientation(byte[] jpeg) {
        try {
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Stores the back camera's picture sizes as "WxH" in the setting available_image_sizes.
     */
    public static void storeAvailableImageSizes(Storage storage) {
        Set<String> sizes = new HashSet<>();
        Camera camera = null;
        try {
            camera = Camera.open(findBackCamera());
            for (Camera.Size size : camera.getParameters().getSupportedPictureSizes()) {
                sizes.add(size.width + "x" + size.height);
            }
        } catch (RuntimeException e) {
            return;
        } finally {
            if (camera != null) camera.release();
        }
        storage.getSharedPreferences().edit().putStringSet(AVAILABLE_IMAGE_SIZES, sizes).apply();
    }

    /**
     * @return the available image sizes, largest first.
     */
    public static List<String> getSortedImageSizes(Storage storage) {
        List<String> sizes = new ArrayList<>(storage.getAvailableImageSizes());
        sizes.sort((a, b) -> Long.compare(pixels(b), pixels(a)));
        return sizes;
    }

    /**
     * @return the middle one of the available image sizes, or 1600x1200 when there are none.
     */
    public static String getMediumSize(Storage storage) {
        if (storage.getAvailableImageSizes().isEmpty()) {
            storeAvailableImageSizes(storage);
        }
        List<String> sizes = getSortedImageSizes(storage);
        return sizes.isEmpty() ? DEFAULT_SIZE : sizes.get(sizes.size() / 2);
    }

    private static long pixels(String size) {
        String[] parts = size.split("x");
        return Long.parseLong(parts[0]) * Long.parseLong(parts[1]);
    }
}
