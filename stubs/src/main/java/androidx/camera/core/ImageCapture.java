/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members the app calls, with CameraX's constant values. One back camera with a flash
 * unit; a capture is a plain JPEG frame of the target size that this stand-in encodes itself.
 */
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Size;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {

    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int FLASH_MODE_AUTO = 0;
    public static final int FLASH_MODE_ON = 1;
    public static final int FLASH_MODE_OFF = 2;

    private final Size targetResolution;
    private final int targetRotation;
    private int flashMode = FLASH_MODE_OFF;

    private ImageCapture(Size targetResolution, int targetRotation) {
        this.targetResolution = targetResolution;
        this.targetRotation = targetRotation;
    }

    public void setFlashMode(int flashMode) {
        this.flashMode = flashMode;
    }


    /** Calls back once on the executor with a JPEG frame of the target size, or with an error. */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Bitmap frame = Bitmap.createBitmap(targetResolution.getWidth(), targetResolution.getHeight(),
                Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        boolean encoded = frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        frame.recycle();
        if (!encoded) {
            executor.execute(() -> callback.onError(new ImageCaptureException("JPEG encoding failed")));
            return;
        }
        ByteBuffer buffer = ByteBuffer.wrap(jpeg.toByteArray());
        int rotationDegrees = targetRotation * 90;
        ImageProxy image = new ImageProxy() {
            @Override
            public PlaneProxy[] getPlanes() {
                return new PlaneProxy[] {() -> buffer};
            }

            @Override
            public ImageInfo getImageInfo() {
                return () -> rotationDegrees;
            }

            @Override
            public void close() {
            }
        };
        executor.execute(() -> callback.onCaptureSuccess(image));
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private Size targetResolution = new Size(1600, 1200);
        private int targetRotation;

        public Builder setTargetResolution(Size resolution) {
            this.targetResolution = resolution;
            return this;
        }

        /** A Surface.ROTATION_* value. */
        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(targetResolution, targetRotation);
        }
    }
}
