/*
 * Declares the settings the app reads and writes: search range, road net and format, display
 * filters, image size, coordinate system, share app, flash mode, night and offline modes, and
 * auto-save, along with direct access to the backing SharedPreferences.
 */
package no.qualaza.android.vegviseren.util;

import android.content.SharedPreferences;

import java.util.Set;

public interface Storage {
    Set<String> getAvailableImageSizes();

    void setImageSize(String size);

    SharedPreferences getSharedPreferences();

    /**
     * Takes the default as a string, which is parsed the same way as a stored value.
     */
    double getRange(String defaultValue);

    boolean getBluetoothButtonSupport();

    String getRoadNetAndFormat();

    void setRoadNetAndFormat(String roadnetFormat);

    boolean getNightMode();

    boolean getFilterE();

    boolean getFilterR();

    boolean getFilterF();

    boolean getFilterK();

    boolean getFilterP();

    boolean getFilterS();

    boolean getShowPedestrianRoads();

    boolean getShowCarRoads();

    boolean getShowExistingRoads();

    boolean getShowUnderConstructionRoads();

    boolean isOffline();

    String getImageSize(String defaultValue);

    String getImageSize();

    String getCoordinateSystem();

    String getShareApp();

    String getFlashMode();

    boolean getAutoSave();

    void setAutoSave(boolean autoSave);
}
