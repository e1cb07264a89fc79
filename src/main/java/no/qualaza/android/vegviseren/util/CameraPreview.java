/*
 * Connects a legacy Camera to a SurfaceView's holder. setCamera applies the stored picture size
 * and a rotation, and the preview starts from whichever comes second: the camera being set or the
 * surface being created. The surfaceReady flag, set and cleared by the holder callbacks, is what
 * lets these two arrive in either order. Passing null to setCamera, or losing the surface, stops
 * the preview; this class never releases the camera.
 */
package no.qualaza.android.vegviseren.util;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows the legacy camera's preview on a SurfaceView, with the chosen picture size and the
 * orientation of the screen.
 */
public class CameraPreview implements SurfaceHolder.Callback {

    private static final Logger log = LoggerFactory.getLogger(CameraPreview.class);

    private final Activity activity;
    private final Storage storage;
    private final SurfaceHolder holder;
    /**
     * Null until setCamera is called, and again after setCamera(null).
     */
    private Camera camera;
    private boolean surfaceReady;

    public CameraPreview(Activity activity, Storage storage, SurfaceView surfaceView) {
        this.activity = activity;
        this.storage = storage;
        this.holder = surfaceView.getHolder();
        // Registers this object so the holder's create and destroy events reach it.
        holder.addCallback(this);
    }

    /**
     * Attaches the camera and starts its preview; null stops the preview before the camera is
     * released.
     */
    public void setCamera(Camera camera, int cameraId) {
        // Stops the previous camera's preview before it is replaced or dropped.
        if (this.camera != null) {
            this.camera.stopPreview();
        }
        this.camera = camera;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // The stored size is expected as "WxH"; any other form splits into a different number of
        // parts, no size is set, and the camera keeps its own picture size.
        String[] size = storage.getImageSize().split("x");
        // Only a size that the camera itself lists is applied; the comparison is made on the
        // decimal strings.
        for (Camera.Size supported : parameters.getSupportedPictureSizes()) {
            if (size.length == 2 && String.valueOf(supported.width).equals(size[0])
                    && String.valueOf(supported.height).equals(size[1])) {
                parameters.setPictureSize(supported.width, supported.height);
            }
        }
        // The same degrees drive both the rotation written into captured pictures and the
        // on-screen preview.
        int rotation = getRotation(cameraId);
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(rotation);
        // When the surface does not exist yet, surfaceCreated starts the preview later.
        if (surfaceReady) {
            startPreview();
        }
    }

    /** The degrees that turn the back camera's image upright on the screen as it is held. */
    private int getRotation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        // Adding 360 keeps the result non-negative. Example: a sensor orientation of 90 gives 90
        // with the display at ROTATION_0 and (90 - 90 + 360) % 360 = 0 at ROTATION_90.
        return (info.orientation - degrees + 360) % 360;
    }

    private void startPreview() {
        try {
            // The display must be attached before startPreview.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // A failure is only logged, and the preview stays off.
            log.warn("Unable to start the preview", e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag is set first, so a later setCamera also starts the preview.
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    /**
     * Size changes are ignored; the preview is not restarted.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that setCamera does not start a preview on a surface that is gone.
        surfaceReady = false;
        if (camera != null) {
            camera.stopPreview();
        }
    }
}
