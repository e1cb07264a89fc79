package no.qualaza.android.vegviseren.util;

import android.os.Build;

public final class VersionCheck {

    private VersionCheck(){}

    /**
     * Check if Build Version is at or above limit
     */
    public static boolean isBuildVersionAboveLimit(int versionCodeLimit) {
        // Inclusive: a device exactly at the limit returns true.
        return Build.VERSION.SDK_INT >= versionCodeLimit;
    }

}
