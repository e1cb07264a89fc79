package no.qualaza.android.vegviseren.camerax;

import androidx.camera.core.ImageCapture;

/**
 * Flash setting that cycles OFF, ON, AUTO and back to OFF; UNSUPPORTED only ever leads to itself.
 */
public enum FlashMode {
    ON((ImageCapture.FLASH_MODE_ON)) {
        @Override
        public FlashMode next() {
            return FlashMode.AUTO;
        }
    },
    OFF((ImageCapture.FLASH_MODE_OFF)) {
        @Override
        public FlashMode next() {
            return FlashMode.ON;
        }
    },
    AUTO((ImageCapture.FLASH_MODE_AUTO)) {
        @Override
        public FlashMode next() {
            return FlashMode.OFF;
        }
    },
    /**
     * Carries FLASH_MODE_OFF so cameras without flash capture with flash off.
     */
    UNSUPPORTED((ImageCapture.FLASH_MODE_OFF)) {
        @Override
        public FlashMode next() {
            return FlashMode.UNSUPPORTED;
        }
    };

    private final int value;

    FlashMode(int value) {
        this.value = value;
    }

    /**
     * Finds a FlashMode by its name in case-insensitive fashion.
     *
     * If no match is found, FlashMode for unsupported flash will be returned.
     * @param name flash mode name
     * @return the matching FlashMode or the FlashMode for unavailable flash
     */
    public static FlashMode from(final String name) {
        // A null name throws NullPointerException here.
        switch (name.toUpperCase()) {
            case "OFF":
                return OFF;
            case "AUTO":
                return AUTO;
            case "ON":
                return ON;
        }
        return UNSUPPORTED;
    }

    /**
     * Get the value of the flash mode
     *
     * @return int representing the flash mode
     */
    public int getValue() {
        // Any stored value other than the three listed falls back to FLASH_MODE_OFF.
        switch (value) {
            case 0:
                return ImageCapture.FLASH_MODE_AUTO;
            case 1:
                return ImageCapture.FLASH_MODE_ON;
            case 2:
            default:
                return ImageCapture.FLASH_MODE_OFF;
        }
    }

    /**
     * Returns the next flash mode in the cycle ON, AUTO, OFF.
     * UNSUPPORTED stays UNSUPPORTED.
     *
     * @return the next FlashMode
     */
    public abstract FlashMode next();

}
