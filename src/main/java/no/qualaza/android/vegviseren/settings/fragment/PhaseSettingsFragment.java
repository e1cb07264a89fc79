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

// This fragment is used to configure how different construction phases are filtered.
public class PhaseSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Mirrors of the stored phase values, updated before each check so both are current when the
     * listener tests them.
     */
    private boolean includeExistingRoads;
    private boolean includeUnderConstructionRoads;

    /**
     * Kept as fields so each listener can tick the other phase.
     */
    private CheckBoxPreference existingRoadsPreference;
    private CheckBoxPreference underConstructionRoadsPreference;

    // This function is called by onCreate in PreferenceFragmentCompat.
    // It loads all user settings and sets up change listeners.
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.phase_preferences, rootKey);

        // Get storage object.
        Storage storage = new SharedPreferenceStorage(this.getContext());

        // Initialize construction phase filter checkbox status from stored settings.
        includeExistingRoads = storage.getShowExistingRoads();
        includeUnderConstructionRoads = storage.getShowUnderConstructionRoads();

        // These keys must match phase_preferences and the keys tested in the listener.
        existingRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_EXISTING_ROADS);
        underConstructionRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_UNDER_CONSTRUCTION_ROADS);
        addChangeListener(existingRoadsPreference);
        addChangeListener(underConstructionRoadsPreference);
    }

    // Change listeners save user changes of filter settings and ensures
    // that at least one construction phase is chosen at all times.
    private void addChangeListener(Preference preference) {
        if (preference != null) {
            preference.setOnPreferenceChangeListener(onPreferenceChangeListener(preference.getKey()));
        }
    }

    /**
     * Each box falls back to the other one. If unticking one phase would leave none selected, the
     * other is ticked, so at least one phase stays selected.
     */
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener(String key) {
        // AndroidX calls this before the value is saved. Returning true lets it be persisted.
        return (Preference preference, Object newValue) -> {
            // The currently selected filter has been modified. Save the new value.
            if (key.equals(VegViserenApp.PREFERENCE_SHOW_EXISTING_ROADS)) {
                // A CheckBoxPreference passes its new state as a Boolean.
                includeExistingRoads = (boolean) newValue;
                // No filter selected for either construction phase.
                if (!includeExistingRoads && !includeUnderConstructionRoads) {
                    underConstructionRoadsPreference.setChecked(true);
                }
            } else if (key.equals(VegViserenApp.PREFERENCE_SHOW_UNDER_CONSTRUCTION_ROADS)) {
                // Mirror of the branch above, with existing roads as the fallback.
                includeUnderConstructionRoads = (boolean) newValue;
                if (!includeExistingRoads && !includeUnderConstructionRoads) {
                    existingRoadsPreference.setChecked(true);
                }
            }
            // Always accepts the change. The rule is kept by ticking the other box.
            return true;
        };
    }
}
