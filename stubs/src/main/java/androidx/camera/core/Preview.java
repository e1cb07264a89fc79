/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members the app calls, with CameraX's constant values. One back camera with a flash
 * unit; a capture is a plain JPEG frame of the target size that this stand-in encodes itself.
 */
package androidx.camera.core;

public final class Preview extends UseCase {

    private SurfaceProvider surfaceProvider;

    private Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    /** Where the preview frames go; this stand-in sends none. */
    public interface SurfaceProvider {
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
