package no.qualaza.android.vegviseren.settings.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;

// This fragment is used to configure how different traffic types are filtered.
public class TrafficTypeSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Mirrors of the stored traffic type values, updated before each check.
     */
    private boolean includeCarRoads;
    private boolean includePedestrianRoads;

    /**
     * Kept as fields so each listener can tick the other traffic type.
     */
    private CheckBoxPreference carRoadsPreference;
    private CheckBoxPreference pedestrianRoadsPreference;

    // This function is called by onCreate in PreferenceFragmentCompat.
    // It loads all user settings and sets up change listeners.
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.traffic_type_preferences, rootKey);

        // Get storage object.
        Storage storage = new SharedPreferenceStorage(this.getContext());

        // Initialize traffic type filter checkbox status from stored settings.
        includeCarRoads = storage.getShowCarRoads();
        includePedestrianRoads = storage.getShowPedestrianRoads();

        // These keys must match traffic_type_preferences and the keys tested in the listener.
        carRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_CAR_ROADS);
        pedestrianRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_PEDESTRIAN_ROADS);
        addChangeListener(carRoadsPreference);
        addChangeListener(pedestrianRoadsPreference);
    }

    // Change listeners save user changes of filter settings and ensures
    // that at least one traffic type is chosen at all times.
    private void addChangeListener(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceChangeListener(onPreferenceChangeListener(preference.getKey()));
        }
    }

    /**
     * Each box falls back to the other. Unticking the last selected type ticks the remaining one
     * instead.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener(String key) {
        // AndroidX calls this before the value is saved. Returning true lets it be persisted.
        return (Preference preference, Object newValue) -> {
            // The currently selected filter has been modified. Save the new value.
            if (key.equals(VegViserenApp.PREFERENCE_SHOW_PEDESTRIAN_ROADS)) {
                includePedestrianRoads = (boolean) newValue;
                // No filter selected for either traffic type.
                if (!includeCarRoads && !includePedestrianRoads) {
                    carRoadsPreference.setChecked(true);
                }
            } else if (key.equals(VegViserenApp.PREFERENCE_SHOW_CAR_ROADS)) {
                // Mirror of the branch above, with pedestrian roads as the fallback.
                includeCarRoads = (boolean) newValue;
                if (!includeCarRoads && !includePedestrianRoads) {
                    pedestrianRoadsPreference.setChecked(true);
                }
            }
            // Always accepts the change.
            return true;
        };
    }
}
