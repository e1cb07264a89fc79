package no.qualaza.android.vegviseren.settings.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.List;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;

// This fragment is used to configure how different road categories are filtered.
public class CategorySettingsFragment extends PreferenceFragmentCompat {

    /**
     * Mirrors of the stored filter values. The listener updates these before each check, so they
     * reflect the new value before the preference saves it.
     */
    private boolean includeERoads;
    private boolean includeRRoads;
    private boolean includeFRoads;
    private boolean includeKRoads;
    private boolean includePRoads;
    private boolean includeSRoads;

    /**
     * Kept as fields because the listener ticks E or R when the user would otherwise leave every
     * category unticked.
     */
    private CheckBoxPreference eRoadsPreference;
    private CheckBoxPreference rRoadsPreference;

    // This function is called by onCreate in PreferenceFragmentCompat.
    // It loads all user settings and sets up change listeners.
    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
        setPreferencesFromResource(R.xml.category_preferences, rootKey);

        // Get storage object.
        Storage storage = new SharedPreferenceStorage(this.getContext());

        // Initialize road category filter checkbox status from stored settings.
        includeERoads = storage.getFilterE();
        includeRRoads = storage.getFilterR();
        includeFRoads = storage.getFilterF();
        includeKRoads = storage.getFilterK();
        includePRoads = storage.getFilterP();
        includeSRoads = storage.getFilterS();

        // These keys must match the XML resource and the keys handled in updateValue.
        eRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_E);
        rRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_R);
        CheckBoxPreference fRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_F);
        CheckBoxPreference kRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_K);
        CheckBoxPreference pRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_P);
        CheckBoxPreference sRoadsPreference = findPreference(VegViserenApp.PREFERENCE_SHOW_S);
        addChangeListeners(List.of(eRoadsPreference, rRoadsPreference, fRoadsPreference, kRoadsPreference, pRoadsPreference, sRoadsPreference));

    }

    // Change listeners save user changes of filter settings and ensure
    // that at least one road category is chosen at all times.
    private void addChangeListeners(List<Preference> preferences) {
        for (Preference preference : preferences) {
            if (preference != null) {
                preference.setOnPreferenceChangeListener(onPreferenceChangeListener(preference.getKey()));
            }
        }
    }

    // Check if a filtering checkbox has been ticked or unticked.
    private Preference.OnPreferenceChangeListener onPreferenceChangeListener(String key) {
        // AndroidX calls this before the new value is persisted. Returning true lets the
        // CheckBoxPreference save it.
        return (Preference preference, Object newValue) -> {
            // The mirror is updated first so the emptiness check below sees the value just chosen.
            updateValue(key, (boolean) newValue);
            boolean noCategoryIncluded = !includeERoads && !includeRRoads && !includeFRoads && !includeKRoads && !includePRoads && !includeSRoads;

            // Automatically select another road category if current selection is empty.
            if (noCategoryIncluded) {
                // The fallback is never the box just unticked. Unticking E as the last category
                // ticks R, and unticking any other last category ticks E.
                if (key.equals(VegViserenApp.PREFERENCE_SHOW_E)) {
                    rRoadsPreference.setChecked(true);
                } else {
                    eRoadsPreference.setChecked(true);
                }
            }
            // Always accepts the change. The rule is kept by ticking another box, not by rejecting
            // this one.
            return true;
        };
    }

    // Update filter settings for a certain road category.
    private void updateValue(String key, boolean value) {
        // Unknown keys leave every mirror unchanged.
        switch (key) {
            case VegViserenApp.PREFERENCE_SHOW_E:
                includeERoads = value;
                break;
            case VegViserenApp.PREFERENCE_SHOW_R:
                includeRRoads = value;
                break;
            case VegViserenApp.PREFERENCE_SHOW_F:
                includeFRoads = value;
                break;
            case VegViserenApp.PREFERENCE_SHOW_K:
                includeKRoads = value;
                break;
            case VegViserenApp.PREFERENCE_SHOW_P:
                includePRoads = value;
                break;
            case VegViserenApp.PREFERENCE_SHOW_S:
                includeSRoads = value;
                break;
            // Unknown keys are ignored here.
            default:
                break;
        }
    }
}
