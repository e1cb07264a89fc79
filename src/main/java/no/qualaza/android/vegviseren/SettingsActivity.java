package no.qualaza.android.vegviseren;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.android.vegviseren.settings.util.SettingsTextFormatter;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.CameraUtils;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.ShareUtil;
import no.qualaza.android.vegviseren.util.Storage;

/**
 * The settings: road net and format, offline mode, search range, coordinate system, the
 * Bluetooth button, image size, flash, the app to share with, and the three road filters.
 */
public class SettingsActivity extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NightModeUtil.setContentViewAndToolbar(this, new SharedPreferenceStorage(this).getNightMode(), R.layout.settings_activity, R.id.settings_toolbar);
		ActionBarUtil.initActionBar(getSupportActionBar(), getString(R.string.settings));
		if (savedInstanceState == null) {
			SettingsFragment fragment = new SettingsFragment();
			fragment.setArguments(getIntent().getBundleExtra("arguments"));
			getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment).commitNow();
		}
	}

	@Override
	public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference preference) {
		Fragment fragment = getSupportFragmentManager().getFragmentFactory()
				.instantiate(getClassLoader(), preference.getFragment());
		getSupportFragmentManager().beginTransaction().replace(R.id.settings_container, fragment)
				.addToBackStack(null).commit();
		return true;
	}

	@Override
	public boolean onSupportNavigateUp() {
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			finish();
		}
		return true;
	}

	public static class SettingsFragment extends PreferenceFragmentCompat {

		private Storage storage;
		private boolean imageSizeDialogShown;

		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
			setPreferencesFromResource(R.xml.preferences, rootKey);
			storage = new SharedPreferenceStorage(getContext());
			initImageSizes();
			initShareApps();
			EditTextPreference range = findPreference(VegViserenApp.PREFERENCE_SEARCH_RANGE);
			range.setOnPreferenceChangeListener((preference, value) -> isNumber((String) value));
		}

		@Override
		public void onResume() {
			super.onResume();
			findPreference("category_filter").setSummary(SettingsTextFormatter.formatCategoryFilterSummary(getContext(), storage));
			findPreference("phase_filter").setSummary(SettingsTextFormatter.formatPhaseFilterSummary(getContext(), storage));
			findPreference("traffic_type_filter").setSummary(SettingsTextFormatter.formatTrafficTypeFilterSummary(getContext(), storage));
			Bundle arguments = getArguments();
			if (!imageSizeDialogShown && arguments != null && arguments.getBoolean("show_image_size_dialog")) {
				imageSizeDialogShown = true;
				onDisplayPreferenceDialog(findPreference(VegViserenApp.IMAGE_SIZE));
			}
		}

		/** The camera's picture sizes, largest first, named small to max. */
		private void initImageSizes() {
			CameraUtils.storeAvailableImageSizes(storage);
			String[] sizes = CameraUtils.getSortedImageSizes(storage).toArray(new String[0]);
			ListPreference imageSize = findPreference(VegViserenApp.IMAGE_SIZE);
			if (sizes.length == 0) {
				imageSize.setEnabled(false);
				return;
			}
			String[] names = SettingsTextFormatter.formatImageSizeAlternativeNames(getContext(), sizes);
			for (int i = 0; i < names.length; i++) {
				if (names[i] == null) names[i] = sizes[i];
			}
			imageSize.setEntries(names);
			imageSize.setEntryValues(sizes);
		}

		/** The apps that can share text, and none; a chosen app must still be installed. */
		private void initShareApps() {
			Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
			List<String> names = new ArrayList<>();
			List<String> packages = new ArrayList<>();
			names.add(getString(R.string.share_app_none));
			packages.add("");
			for (ResolveInfo app : getContext().getPackageManager().queryIntentActivities(send, 0)) {
				names.add(app.loadLabel(getContext().getPackageManager()).toString());
				packages.add(app.activityInfo.packageName);
			}
			ListPreference shareApp = findPreference(VegViserenApp.SHARE_APP);
			shareApp.setEntries(names.toArray(new String[0]));
			shareApp.setEntryValues(packages.toArray(new String[0]));
			shareApp.setOnPreferenceChangeListener((preference, value) ->
					((String) value).isEmpty() || ShareUtil.isPackageInstalled(getContext(), (String) value));
		}

		private static boolean isNumber(String value) {
			try {
				Double.parseDouble(value);
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}
}
