package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

/**
 * Storage backed by the default SharedPreferences; each getter supplies its own default, which is
 * used while the key is unset.
 */
public class SharedPreferenceStorage implements Storage {

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceStorage(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Set<String> getAvailableImageSizes() {
        return sharedPreferences.getStringSet("available_image_sizes", new HashSet<String>());
    }

    @Override
    public void setImageSize(String size) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("image_size", size);
        // apply writes asynchronously, but reads right after it already see the new value.
        editor.apply();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public double getRange(String defaultValue) {
        String range = sharedPreferences.getString("search_range", defaultValue);
        // The stored string must parse as a number, e.g. "5.0" gives 5.0; text that does not parse
        // throws NumberFormatException, and a null default with no stored value throws.
        return range != null ? Double.parseDouble(range) : Double.parseDouble(defaultValue);
    }

    @Override
    public String getRoadNetAndFormat() {
        return sharedPreferences.getString("tracker_roadnet", "new_system_long");
    }

    @Override
    public boolean getBluetoothButtonSupport() {
        return sharedPreferences.getBoolean("support_bluetooth_button", true);
    }

    @Override
    public void setRoadNetAndFormat(String roadnetFormat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tracker_roadnet", roadnetFormat);
        editor.apply();
    }

    @Override
    public boolean getNightMode() {
        return sharedPreferences.getBoolean("night_mode", false);
    }


    @Override
    public boolean getFilterE() {
        // Road category filters default to included; pedestrian and under-construction roads
        // default to excluded.
        return sharedPreferences.getBoolean("filter_include_e", true);
    }

    @Override
    public boolean getFilterR() {
        return sharedPreferences.getBoolean("filter_include_r", true);
    }

    @Override
    public boolean getFilterF() {
        return sharedPreferences.getBoolean("filter_include_f", true);
    }

    @Override
    public boolean getFilterK() {
        return sharedPreferences.getBoolean("filter_include_k", true);
    }

    @Override
    public boolean getFilterP() {
        return sharedPreferences.getBoolean("filter_include_p", true);
    }

    @Override
    public boolean getFilterS() {
        return sharedPreferences.getBoolean("filter_include_s", true);
    }

    @Override
    public boolean getShowPedestrianRoads() {
        return sharedPreferences.getBoolean("filter_include_pedestrian_roads", false);
    }

    @Override
    public boolean getShowCarRoads() {
        return sharedPreferences.getBoolean("filter_include_car_roads", true);
    }

    @Override
    public boolean getShowExistingRoads() {
        return sharedPreferences.getBoolean("filter_include_existing_roads", true);
    }

    @Override
    public boolean getShowUnderConstructionRoads() {
        return sharedPreferences.getBoolean("filter_include_under_construction_roads", false);
    }

    @Override
    public boolean isOffline() {
        return sharedPreferences.getBoolean("tracker_offline", false);
    }

    @Override
    public String getImageSize(String defaultValue) {
        return sharedPreferences.getString("image_size", defaultValue);
    }

    @Override
    public String getImageSize() {
        // "?x?" is returned while no size has been chosen.
        return sharedPreferences.getString("image_size", "?x?");
    }

    //coordinate_system
    @Override
    public String getCoordinateSystem() {
        return sharedPreferences.getString("coordinate_system", "UTM33");
    }

    @Override
    public String getShareApp() {
        // An empty string means no preferred share app; ShareUtil then leaves the intent open to
        // any app.
        return sharedPreferences.getString("share_app", "");
    }

    @Override
    public String getFlashMode() {
        return sharedPreferences.getString("flash_mode", "off");
    }

    @Override
    public boolean getAutoSave() {
        return sharedPreferences.getBoolean("autosave_vegfoto", false);
    }

    @Override
    public void setAutoSave(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("autosave_vegfoto", enabled);
        editor.apply();
    }
}
