/*
 * Implements Storage on the app's default SharedPreferences, so every setting here is shared with
 * anything else that uses that file. Getters return a fixed default when a key is absent. Setters
 * write through an editor with apply, which updates memory at once and saves to disk in the
 * background. Most keys come from constants on VegViserenApp, and a few are literal strings here.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import no.qualaza.android.vegviseren.VegViserenApp;

import java.util.HashSet;
import java.util.Set;

public class SharedPreferenceStorage implements Storage {

    /**
     * The one preferences instance that every getter and setter here reads and writes.
     */
    private final SharedPreferences sharedPreferences;

    public SharedPreferenceStorage(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public Set<String> getAvailableImageSizes() {
        // Returns an empty set when no sizes have been stored.
        return sharedPreferences.getStringSet("available_image_sizes", new HashSet<String>());
    }

    @Override
    public void setImageSize(String size) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(VegViserenApp.IMAGE_SIZE, size);
        editor.apply();
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        // Exposes the backing preferences so callers can read keys that have no getter of their
        // own here.
        return sharedPreferences;
    }

    @Override
    public double getRange(String defaultValue) {
        // The range is stored as a string and parsed, so "0.5" gives 0.5; a non-numeric value
        // makes parseDouble throw NumberFormatException.
        String range = sharedPreferences.getString(VegViserenApp.PREFERENCE_SEARCH_RANGE, defaultValue);
        return range != null ? Double.parseDouble(range) : Double.parseDouble(defaultValue);
    }

    @Override
    public String getRoadNetAndFormat() {
        // Defaults to NEW_SYSTEM_LONG when no road net has been chosen.
        return sharedPreferences.getString(VegViserenApp.PREFERENCE_TRACKER_ROADNET, VegViserenApp.NEW_SYSTEM_LONG);
    }

    @Override
    public boolean getBluetoothButtonSupport() {
        return sharedPreferences.getBoolean("support_bluetooth_button", true);
    }

    @Override
    public void setRoadNetAndFormat(String roadnetFormat) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(VegViserenApp.PREFERENCE_TRACKER_ROADNET, roadnetFormat);
        editor.apply();
    }

    @Override
    public boolean getNightMode() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_NIGHT_MODE, false);
    }


    @Override
    public boolean getFilterE() {
        // Each road category filter from E through S defaults to shown until the user turns it
        // off.
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_E, true);
    }

    @Override
    public boolean getFilterR() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_R, true);
    }

    @Override
    public boolean getFilterF() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_F, true);
    }

    @Override
    public boolean getFilterK() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_K, true);
    }

    @Override
    public boolean getFilterP() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_P, true);
    }

    @Override
    public boolean getFilterS() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_S, true);
    }

    @Override
    public boolean getShowPedestrianRoads() {
        // By default only car roads and existing roads are shown; pedestrian and
        // under-construction roads start hidden.
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_PEDESTRIAN_ROADS, false);
    }

    @Override
    public boolean getShowCarRoads() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_CAR_ROADS, true);
    }

    @Override
    public boolean getShowExistingRoads() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_EXISTING_ROADS, true);
    }

    @Override
    public boolean getShowUnderConstructionRoads() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_SHOW_UNDER_CONSTRUCTION_ROADS, false);
    }

    @Override
    public boolean isOffline() {
        return sharedPreferences.getBoolean(VegViserenApp.PREFERENCE_TRACKER_OFFLINE, false);
    }

    @Override
    public String getImageSize(String defaultValue) {
        return sharedPreferences.getString(VegViserenApp.IMAGE_SIZE, defaultValue);
    }

    @Override
    public String getImageSize() {
        // Without a default argument, a missing size reads as the placeholder "?x?".
        return sharedPreferences.getString(VegViserenApp.IMAGE_SIZE, "?x?");
    }

    //coordinate_system
    @Override
    public String getCoordinateSystem() {
        // Defaults to UTM33 when unset.
        return sharedPreferences.getString(VegViserenApp.COORDINATE_SYSTEM, "UTM33");
    }

    @Override
    public String getShareApp() {
        // The empty default means no preferred share app, and ShareUtil then leaves the share
        // intent open to any app.
        return sharedPreferences.getString(VegViserenApp.SHARE_APP, "");
    }

    @Override
    public String getFlashMode() {
        // Flash mode defaults to off when unset.
        return sharedPreferences.getString("flash_mode", "off");
    }

    @Override
    public boolean getAutoSave() {
        return sharedPreferences.getBoolean(VegViserenApp.AUTO_SAVE, false);
    }

    @Override
    public void setAutoSave(boolean enabled) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(VegViserenApp.AUTO_SAVE, enabled);
        // apply reports no failure, but later reads see the new value at once, even before it
        // reaches disk.
        editor.apply();
    }
}
