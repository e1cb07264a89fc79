/*
 * Exercises SettingsActivity and its preference screens, plus the effects of settings seen on a
 * live main screen and in the nearby-roads list. shown() reads whatever fragment currently fills
 * settings_container, so after openFilter or onSupportNavigateUp it returns the new screen. Each
 * of those navigations is followed by idling the main looper so the fragment transaction has
 * committed. The filter tests read stored values back through SharedPreferenceStorage. They check
 * that clearing the last ticked box in a group turns another one on.
 */
package no.qualaza.android.vegviseren;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static no.qualaza.android.vegviseren.Fixes.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.ListPreferenceDialogFragmentCompat;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Rule
    public final Fixes.App app = new Fixes.App();

    private static SettingsActivity open(Intent intent) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    private static PreferenceFragmentCompat shown(SettingsActivity settings) {
        Fragment fragment = settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // The cast assumes the container always holds a preference fragment.
        return (PreferenceFragmentCompat) fragment;
    }

    /** Opens a filter screen from the settings, as a tap on its entry does. */
    private static PreferenceFragmentCompat openFilter(SettingsActivity settings, String entry) {
        Preference preference = shown(settings).findPreference(entry);
        // Calls the activity's callback directly, as a tap on the entry would. The idle that
        // follows lets the fragment swap commit.
        settings.onPreferenceStartFragment(shown(settings), preference);
        shadowOf(Looper.getMainLooper()).idle();
        return shown(settings);
    }

    private static void tap(PreferenceFragmentCompat fragment, String key) {
        ((CheckBoxPreference) fragment.findPreference(key)).performClick();
    }

    private static String summary(SettingsActivity settings, String entry) {
        return shown(settings).findPreference(entry).getSummary().toString();
    }

    @Test
    public void theFirstOpeningFromTheMainScreenStartsNoSecondSettingsScreen() throws Exception {
        // The camera permission is granted before the main screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        VegViserenActivity main = MainScreenTest.mainScreenAt(E, N + 3);
        shadowOf(main).clickMenuItem(R.id.settings);
        open(Fixes.nextStarted(main, SettingsActivity.class));
        // Each loop pass consumes one recorded intent until none are left. No intent after the
        // first opening may target SettingsActivity.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(main, SettingsActivity.class), next.getComponent());
        }
    }

    @Test
    public void theLastRoadCategoryCannotBeCleared() {
        SettingsActivity settings = open(new Intent());
        PreferenceFragmentCompat categories = openFilter(settings, "category_filter");
        // After these five taps, E is still set and K is not, as the next asserts show.
        for (String key : new String[] {"filter_include_r", "filter_include_f", "filter_include_k", "filter_include_p", "filter_include_s"}) {
            tap(categories, key);
        }
        Storage storage = new SharedPreferenceStorage(settings);
        assertTrue(storage.getFilterE());
        assertFalse(storage.getFilterK());
        // Clearing E, now the only category left, clears it but turns R on in its place.
        tap(categories, "filter_include_e");
        assertFalse(storage.getFilterE());
        assertTrue("E falls back to R", storage.getFilterR());
        // Going back lets the parent screen's summary reflect the stored selection.
        settings.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Valgt: Riksveg", summary(settings, "category_filter"));

        // Clearing R when it is the only category turns E back on.
        tap(openFilter(settings, "category_filter"), "filter_include_r");
        assertTrue("others fall back to E", storage.getFilterE());
    }

    @Test
    public void theLastPhaseAndTrafficTypeCannotBeCleared() {
        SettingsActivity settings = open(new Intent());
        Storage storage = new SharedPreferenceStorage(settings);
        // Clearing existing roads leaves under-construction roads as the only phase, and the
        // summary names that phase.
        tap(openFilter(settings, "phase_filter"), "filter_include_existing_roads");
        assertFalse(storage.getShowExistingRoads());
        assertTrue(storage.getShowUnderConstructionRoads());
        settings.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Valgt: " + settings.getString(R.string.under_construction_phase), summary(settings, "phase_filter"));

        // The same rule holds for traffic types: clearing car roads leaves pedestrian roads
        // ticked.
        tap(openFilter(settings, "traffic_type_filter"), "filter_include_car_roads");
        assertFalse(storage.getShowCarRoads());
        assertTrue(storage.getShowPedestrianRoads());
        settings.onSupportNavigateUp();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Valgt: " + settings.getString(R.string.gs), summary(settings, "traffic_type_filter"));
    }

    @Test
    public void theImageSizeChoiceListsNamedSizesAndOpensAtOnce() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing before the activity is built.
        ShadowCamera.addCameraInfo(0, back);
        Bundle arguments = new Bundle();
        // This argument makes the activity open the image-size list dialog at once. The dialog is
        // then found under the tag that the preference library uses for its dialogs.
        arguments.putBoolean("show_image_size_dialog", true);
        SettingsActivity settings = open(new Intent().putExtra("arguments", arguments));
        Fragment dialog = settings.getSupportFragmentManager().findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertTrue(dialog instanceof ListPreferenceDialogFragmentCompat);

        ListPreference sizes = shown(settings).findPreference("image_size");
        assertTrue(sizes.getEntries().length > 1);
        // The first entry must start with the max string followed by " - ".
        assertTrue(sizes.getEntries()[0].toString(), sizes.getEntries()[0].toString().startsWith(settings.getString(R.string.max) + " - "));
        sizes.setValue(sizes.getEntryValues()[1].toString());
        // Setting a value on the list preference is read back through the storage class.
        assertEquals(sizes.getEntryValues()[1].toString(), new SharedPreferenceStorage(settings).getImageSize());
    }

    @Test
    public void roadNetCoordinateSystemAndSearchRangeChangeWhatIsShown() throws Exception {
        VegViserenActivity main = MainScreenTest.mainScreenAt(E, N + 3);
        SettingsActivity settings = open(new Intent());

        ((ListPreference) shown(settings).findPreference("coordinate_system")).setValue("latlon");
        // Idling lets the preference change reach the running app before the next fix. After that
        // fix, info row 4 must show latitude.
        shadowOf(Looper.getMainLooper()).idle();
        fix(E, N + 3);
        assertTrue(MainScreenTest.child(main, R.id.info, 4), MainScreenTest.child(main, R.id.info, 4).startsWith("Lat: 59.9"));

        ((ListPreference) shown(settings).findPreference("tracker_roadnet")).setValue("old_system");
        // While the third reference row differs from "HP 1", the lambda yields null instead of
        // false. assertNotNull then checks that the wait ended with a value.
        assertNotNull(Fixes.waitFor(() -> {
            fix(E, N + 3);
            return MainScreenTest.child(main, R.id.vegreferanse, 2).equals("HP 1") ? true : null;
        }));

        // callChangeListener runs the preference's check and setText stores the value. With a
        // range of 1, a fix 10 units east finds no road.
        shown(settings).findPreference("search_range").callChangeListener("1");
        ((androidx.preference.EditTextPreference) shown(settings).findPreference("search_range")).setText("1");
        fix(E + 10, N + 3);
        assertEquals(main.getString(R.string.no_road_reference), MainScreenTest.child(main, R.id.vegreferanse, 1));
        // A non-numeric range is rejected. share_app accepts this app's own package and rejects
        // one that is not installed.
        assertFalse(shown(settings).findPreference("search_range").callChangeListener("ten"));
        assertFalse("an app that isn't installed", shown(settings).findPreference("share_app").callChangeListener("no.such.app"));
        assertTrue(shown(settings).findPreference("share_app").callChangeListener(settings.getPackageName()));

    }

    @Test
    public void aChosenNearbyRoadIsTheOneTheNextFixMapsTo() throws Exception {
        // Pedestrian roads are included, so the position four units north has two nearby
        // candidates.
        Fixes.setPreference("filter_include_pedestrian_roads", true);
        VegViserenActivity main = MainScreenTest.mainScreenAt(E, N + 4);
        assertEquals("KV1234", MainScreenTest.child(main, R.id.vegreferanse, 1));

        ShowNearbyActivity nearby = Robolectric.setupActivity(ShowNearbyActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = nearby.findViewById(R.id.nearby_list);
        assertEquals(2, list.getAdapter().getCount());
        // Adapter order is not fixed, so the footway row is picked by its road number 1235.
        int footway = list.getAdapter().getItem(0).toString().contains("1235") ? 0 : 1;
        shadowOf(list).performItemClick(footway);
        // Choosing a row finishes the nearby screen.
        assertTrue(nearby.isFinishing());

        fix(E + 10, N + 4);
        // The next fix, 10 units east, maps to the chosen footway 1235 instead of road 1234.
        assertEquals("KV1235", MainScreenTest.child(main, R.id.vegreferanse, 1));
    }
}
