/*
 * Robolectric tests of the main screen. They cover the road-reference and info panels that follow
 * position fixes, saving references by tap or volume key, county downloads through the options
 * menu and the bound service, and start-up without location permission. They also cover night
 * mode, opening each screen from the menu, and logging out. The Fixes.App rule is in force for
 * every test. The lambdas given to Fixes.waitFor return null while waiting and a non-null value
 * when done. mainScreenAt is shared with MapsTest, and menu rebuilds the options menu so that
 * items can be found by id.
 */
package no.qualaza.android.vegviseren;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static no.qualaza.android.vegviseren.Fixes.fix;
import static no.qualaza.android.vegviseren.Fixes.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.RoadRefDao;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.TextProgressBar;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;
import no.qualaza.android.vegviseren.util.wall.LicenseUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Rule
    public final Fixes.App app = new Fixes.App();

    /**
     * Casts the child at that index to TextView, so the panels are read by position. Index 1 of
     * vegreferanse holds the road number or the no-reference text.
     */
    static String child(VegViserenActivity activity, int group, int index) {
        return ((TextView) ((ViewGroup) activity.findViewById(group)).getChildAt(index)).getText().toString();
    }

    /**
     * Builds and starts the screen, then idles the looper so start-up work runs. It sends the fix
     * again on every poll until the panel leaves the no-reference text, so a fix given before the
     * screen can show it is repeated.
     */
    static VegViserenActivity mainScreenAt(double easting, double northing) throws InterruptedException {
        VegViserenActivity main = Robolectric.buildActivity(VegViserenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> {
            fix(easting, northing);
            return child(main, R.id.vegreferanse, 1).equals(main.getString(R.string.no_road_reference)) ? null : true;
        });
        return main;
    }

    @Test
    public void showsTheCurrentRoadReference() throws Exception {
        VegViserenActivity main = mainScreenAt(E, N + 3);
        // These are the seven panel children in order; the fifth holds a single space.
        String[] panel = {"Storgata", "KV1234", "S1D1", "m 400", " ", "Oslo", "Oslo"};
        for (int i = 0; i < panel.length; i++) {
            assertEquals(panel[i], child(main, R.id.vegreferanse, i));
        }
        // The 3 added to the northing argument reads here as a distance of 3 m.
        assertEquals("Avstand 3 m", child(main, R.id.info, 0));
        assertEquals("GPS nøyaktighet 5 m", child(main, R.id.info, 1));
        assertEquals("Kartdata fra 08-01-2025", child(main, R.id.info, 2));
        assertEquals(main.getString(R.string.foglight_age_zero), child(main, R.id.info, 3));
        assertTrue(child(main, R.id.info, 4).startsWith("UTM33: Ø:262200 N: 6649879"));

        // 300 away in the other direction no road is near, so the number falls back to the
        // no-reference text.
        fix(E, N - 300);
        assertEquals(main.getString(R.string.no_road_reference), child(main, R.id.vegreferanse, 1));

        assertEquals(View.INVISIBLE, main.findViewById(R.id.offline).getVisibility());
        // The offline indicator follows the preference while the screen runs, with no restart.
        Fixes.setPreference("tracker_offline", true);
        assertEquals(View.VISIBLE, main.findViewById(R.id.offline).getVisibility());
    }

    @Test
    public void savesTheCurrentReferenceByTapOrVolumeKey() throws Exception {
        VegViserenActivity main = mainScreenAt(E, N + 3);
        main.findViewById(R.id.vegreferanse).performClick();
        assertEquals(main.getString(R.string.roadref_saved), ShadowToast.getTextOfLatestToast());
        fix(E + 100, N + 3);
        // Volume up saves a second reference 100 further east and reports the key as handled. Once
        // support_bluetooth_button is false, volume down saves nothing, which is why exactly two
        // are stored.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        Fixes.setPreference("support_bluetooth_button", false);
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));

        List<TimestampedRoadRef> saved = new RoadRefDao(main).getPersistedRoadRefs();
        assertEquals(2, saved.size());
        ShowSavedRefsActivity list = Robolectric.setupActivity(ShowSavedRefsActivity.class);
        ListView rows = list.findViewById(R.id.saved_list);
        assertEquals(2, rows.getAdapter().getCount());
        // The first save read m 400, and the second, made 100 further east, lies past 450. So a
        // first row beyond 450 shows the newer save leads the list.
        assertTrue("newest first", ((TimestampedRoadRef) rows.getAdapter().getItem(0)).getParcel().getMeter() > 450);
    }

    @Test
    public void downloadsACountyFromTheMenu() throws Exception {
        VegViserenActivity main = mainScreenAt(E, N + 3);
        // Item 2 of the county submenu starts the Akershus download, as the toast shows.
        main.onOptionsItemSelected(menu(main).findItem(2));
        assertEquals(main.getString(R.string.downloading_county, "Akershus"), ShadowToast.getTextOfLatestToast());
        // Binding through the rule's service gives the test the interface to poll the download
        // queue.
        IVegviserenService bound = IVegviserenService.Stub.asInterface(app.service().onBind(new Intent()));
        // The pause lets the download enter the queue first. Otherwise an empty queue read at once
        // would pass before anything was queued.
        Thread.sleep(500);
        assertNotNull("the county's areas are downloaded", waitFor(() -> {
            try {
                // The wait ends when the queue is empty and a reference on a road in that county
                // resolves to a position.
                return bound.getItemsInQueue() == 0 && bound.getPositionForRoadRef(bærumsveien()) != null ? true : null;
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }));

        Fixes.setPreference("tracker_offline", true);
        main.onOptionsItemSelected(menu(main).findItem(Menu.NONE));
        assertNull("the county list's header downloads nothing", ShadowAlertDialog.getLatestAlertDialog());
        // With offline mode on, choosing a county asks first. Confirming turns offline mode off
        // and then downloads Oslo.
        main.onOptionsItemSelected(menu(main).findItem(3));
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.download_offline), shadowOf(offline).getMessage().toString());
        offline.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new SharedPreferenceStorage(main).isOffline());
        assertEquals(main.getString(R.string.downloading_county, "Oslo"), ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        assertNotNull("Oslo's areas are downloaded", waitFor(() -> {
            try {
                return bound.getItemsInQueue() == 0 ? true : null;
            } catch (RemoteException e) {
                throw new RuntimeException(e);
            }
        }));
    }

    /**
     * A fixed main-road reference whose position the download wait above expects to resolve once
     * the county's areas are in.
     */
    private static RoadRefParcel bærumsveien() {
        return new RoadRefParcel(new RoadParcel(2, 19, "F", "V", 160, RoadParcel.TrafficType.K), 1, 1, 300, null, 0,
                new IntersectionSideAreaData(), RoadRefParcel.RoadRefType.MAIN_ROAD);
    }

    @Test
    public void withoutLocationTheScreenNeitherStartsNorBindsTheTracker() {
        // The permission is denied before the activity is built, so the check at creation sees it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Robolectric.buildActivity(VegViserenActivity.class).setup();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void theProgressLabelIsRedrawnWhenItChanges() {
        TextProgressBar bar = new TextProgressBar(RuntimeEnvironment.getApplication());
        bar.setText("1/5");
        // Clearing the flag after the first label means only the change from 1/5 to 2/5 can set it
        // again.
        shadowOf(bar).clearWasInvalidated();
        bar.setText("2/5");
        assertTrue(shadowOf(bar).wasInvalidated());
    }

    @Test
    public void nightModeSwitchesThemeAndIconAndPersists() throws Exception {
        ActivityController<VegViserenActivity> controller = Robolectric.buildActivity(VegViserenActivity.class).setup();
        // The title offers the other mode: nightmode_on while night mode is off, and nightmode_off
        // once the stored preference is true.
        assertEquals(main(controller).getString(R.string.nightmode_on), menuTitle(controller, R.id.nightMode));
        shadowOf(controller.get()).clickMenuItem(R.id.nightMode);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SharedPreferenceStorage(controller.get()).getNightMode());
        // A fresh activity reads the stored preference, so its title shows that the setting
        // outlived the first screen.
        controller = Robolectric.buildActivity(VegViserenActivity.class).setup();
        assertEquals(main(controller).getString(R.string.nightmode_off), menuTitle(controller, R.id.nightMode));
    }

    private static VegViserenActivity main(ActivityController<VegViserenActivity> controller) {
        return controller.get();
    }

    private static String menuTitle(ActivityController<VegViserenActivity> controller, int id) {
        return menu(controller.get()).findItem(id).getTitle().toString();
    }

    /** The options menu as the activity builds it, with the county submenu. */
    static Menu menu(AppCompatActivity activity) {
        // A new MenuBuilder filled by onCreateOptionsMenu. findItem on it also searches submenus,
        // so county items are found by id.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void theMenuOpensEachScreen() throws Exception {
        // These permissions are granted so the camera and album items can open their screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.READ_MEDIA_IMAGES);
        VegViserenActivity main = mainScreenAt(E, N + 3);
        // items and screens are parallel arrays: item i must start screens[i].
        int[] items = {R.id.about, R.id.settings, R.id.show_nearby, R.id.vegFoto, R.id.album, R.id.map, R.id.navigate, R.id.show_saved};
        Class<?>[] screens = {AboutActivity.class, SettingsActivity.class, ShowNearbyActivity.class,
                no.qualaza.android.vegviseren.camerax.CameraXActivity.class, AlbumActivity.class, MapsActivity.class,
                NavigateToActivity.class, ShowSavedRefsActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            Intent started = shadowOf(main).getNextStartedActivity();
            // Started intents whose class name does not end in Activity are skipped, so only a
            // screen is compared.
            while (started != null && !started.getComponent().getClassName().endsWith("Activity")) {
                started = shadowOf(main).getNextStartedActivity();
            }
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void logOutAsksThenWipesTheLicenceAndReturnsToTheGate() throws Exception {
        LicenseGateTest.storeLicense("kari@example.no");
        VegViserenActivity main = Robolectric.setupActivity(VegViserenActivity.class);
        // The question names the stored licence id. The licence stays until the positive answer;
        // after it, the licence is gone, the gate is started and the screen finishes.
        shadowOf(main).clickMenuItem(R.id.logOut);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.confirm_logout_question, "kari@example.no"), shadowOf(question).getMessage().toString());
        assertNotNull(LicenseUtil.getLicenseInfo(main));
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(LicenseUtil.getLicenseInfo(main));
        assertEquals(CheckLicenseActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
