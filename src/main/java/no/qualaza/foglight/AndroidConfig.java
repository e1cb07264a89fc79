/*
 * Builds default or offline Config objects whose cache database lives in the app's external files
 * directory.
 */
package no.qualaza.foglight;

import android.content.Context;

import java.io.File;

public final class AndroidConfig {

    private static final String DEFAULT_DB_FOLDER = "vegnett";
    private static final String DEFAULT_DB_NAME = "cache.db";

    private AndroidConfig() {
    }

    /**
     * @param context The Android Context
     * @return A Config for the constructor in Manager
    */
    public static Config createDefault(Context context) {
        return Config.createDefault(getDefaultCacheFile(context));
    }

    public static Config createOffline(Context context) {
        return Config.createOffline(getDefaultCacheFile(context));
    }

    private static String getDefaultCacheFile(Context context) {
        // getExternalFilesDir returns null when shared storage is unavailable; File then ignores
        // the null parent and the path is just cache.db.
        File datadir = context.getExternalFilesDir(DEFAULT_DB_FOLDER);
        return new File(datadir, DEFAULT_DB_NAME).toString();
    }

}
