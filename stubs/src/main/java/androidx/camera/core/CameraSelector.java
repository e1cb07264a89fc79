/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members the app calls, with CameraX's constant values. One back camera with a flash
 * unit; a capture is a plain JPEG frame of the target size that this stand-in encodes itself.
 */
package androidx.camera.core;

public final class CameraSelector {

    public static final int LENS_FACING_FRONT = 0;
    public static final int LENS_FACING_BACK = 1;

    private final int lensFacing;

    private CameraSelector(int lensFacing) {
        this.lensFacing = lensFacing;
    }


    public static final class Builder {
        private int lensFacing = LENS_FACING_BACK;

        public Builder requireLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraSelector build() {
            return new CameraSelector(lensFacing);
        }
    }
}
