/*
 * Tests the saved road-references screen. Before each test, three references are persisted through
 * RoadRefDao and only then is the activity built, so the screen loads them when it is created. The
 * three refs differ only in meter (100, 200, 300) and age (now, two hours, seven hours). Later
 * checks use those meters to tell which rows survived a deletion. persisted() reads storage again
 * each time, so the assertions check what was saved and not only what the list shows.
 */
package no.qualaza.android.vegviseren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.RoadRefDao;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedRefsTest {

    /**
     * One hour in milliseconds, used to backdate timestamps.
     */
    private static final long HOUR = 3600_000L;
    private ShowSavedRefsActivity screen;

    /**
     * Shortcut for the usual case, which uses traffic type K.
     */
    static TimestampedRoadRef saved(int meter, long age) {
        return saved(meter, age, RoadParcel.TrafficType.K);
    }

    static TimestampedRoadRef saved(int meter, long age, RoadParcel.TrafficType traffic) {
        // Every saved ref shares road 1234, section 1, subsection 1, street Storgata and county
        // Oslo. The meter is the only field that varies.
        RoadRefParcel parcel = new RoadRefParcel(new RoadParcel(3, 1, "K", "V", 1234, traffic), 1, 1, meter,
                "Storgata", 3, new IntersectionSideAreaData(), RoadRefParcel.RoadRefType.MAIN_ROAD);
        // Easting moves with the meter, Fixes.E - 400 + meter, so meter 100 sits at Fixes.E - 300.
        // The timestamp is now minus age, so age 7 * HOUR makes the ref seven hours old.
        return new TimestampedRoadRef(parcel, new PositionParcel(Fixes.N + 3, Fixes.E - 400 + meter, 0),
                System.currentTimeMillis() - age, "Oslo", "Oslo");
    }

    @Before
    public void open() throws Exception {
        Fixes.forgetFileProviderRoots();
        LinkedList<TimestampedRoadRef> refs = new LinkedList<>();
        refs.add(saved(100, 0));
        refs.add(saved(200, 2 * HOUR));
        refs.add(saved(300, 7 * HOUR));
        // The refs are written through the application context before setupActivity, because the
        // screen reads storage when it is created.
        new RoadRefDao(RuntimeEnvironment.getApplication()).persistRoadRefs(refs);
        screen = Robolectric.setupActivity(ShowSavedRefsActivity.class);
    }

    private ListView list() {
        return screen.findViewById(R.id.saved_list);
    }

    private List<TimestampedRoadRef> persisted() {
        return new RoadRefDao(screen).getPersistedRoadRefs();
    }

    /**
     * Clicks a menu item, accepts the confirmation dialog it raises, then idles so the deletion
     * runs before the caller reads storage.
     */
    private void confirm(int menuItem) {
        shadowOf(screen).clickMenuItem(menuItem);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openDetails(int row) {
        // The click opens a dialog, and getLatestDialog returns it.
        shadowOf(list()).performItemClick(row);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theDetailDialogShowsARefAndDeletesIt() {
        assertEquals(3, list().getAdapter().getCount());
        Dialog details = openDetails(1);
        assertEquals("Storgata", ((TextView) details.findViewById(R.id.streetname)).getText().toString());
        assertEquals("Oslo", ((TextView) details.findViewById(R.id.county)).getText().toString());
        // Row 1 is the ref with meter 200, so deleting it should leave 100 and 300. The check that
        // 300 sits at index 1 also shows that the remaining order is kept.
        details.findViewById(R.id.dialogButtonDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, persisted().size());
        assertEquals(300, persisted().get(1).getParcel().getMeter());
    }

    @Test
    public void navigatesToARefFromItsDialog() {
        openDetails(0).findViewById(R.id.dialogButtonNavigateTo).performClick();
        Intent navigation = shadowOf(screen).getNextStartedActivity();
        // The pattern allows exactly four decimals in each coordinate, so the check covers both
        // the position and its formatting.
        assertTrue(navigation.getDataString(), navigation.getDataString().matches("google\\.navigation:ll=59\\.9\\d{3},10\\.7\\d{3}"));
    }

    @Test
    public void deletesByAgeSelectionOrAll() {
        // With ages of 0, 2 and 7 hours, clearing entries older than 6 hours removes only the
        // 7-hour ref, leaving 2. Clearing entries older than 1 hour then removes the 2-hour ref,
        // leaving meter 100. Clearing everything leaves 0.
        confirm(R.id.clear_old_6h);
        assertEquals(2, persisted().size());
        confirm(R.id.clear_old_1h);
        assertEquals(1, persisted().size());
        assertEquals(100, persisted().get(0).getParcel().getMeter());
        confirm(R.id.clear_saved);
        assertEquals(0, persisted().size());
    }

    @Test
    public void deletesTheSelectedRefs() {
        // populateItems makes the list create its row views, so getChildAt returns a row whose
        // checkbox can be ticked.
        shadowOf(list()).populateItems();
        ((CheckBox) list().getChildAt(0).findViewById(R.id.row_checkbox)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.clear_selected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, persisted().size());
        // Row 0 held meter 100, so after deleting it the first stored ref is meter 200.
        assertEquals(200, persisted().get(0).getParcel().getMeter());
    }

    @Test
    public void aScrolledLongListKeepsEachRowsMarkerAndBox() {
        LinkedList<TimestampedRoadRef> refs = new LinkedList<>();
        refs.add(saved(100, 0, RoadParcel.TrafficType.G));
        for (int i = 1; i < 40; i++) {
            refs.add(saved(100 + i, i * 60_000L));
        }
        new RoadRefDao(RuntimeEnvironment.getApplication()).persistRoadRefs(refs);
        screen = Robolectric.setupActivity(ShowSavedRefsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Fewer than 20 child views for 40 rows means the list reuses row views while scrolling.
        assertTrue("the list is longer than the screen", list().getChildCount() < 20);
        assertEquals(View.VISIBLE, list().getChildAt(0).findViewById(R.id.isGsRoad).getVisibility());

        for (int i = 0; i < 20; i++) {
            list().scrollListBy(200);
        }
        int first = list().getFirstVisiblePosition();
        assertTrue(first > 20);
        // All rows now on screen are past position 20 and are type K. Their marker must be hidden
        // even when the view was reused from the G row.
        for (int i = 0; i < list().getChildCount(); i++) {
            assertEquals(View.GONE, list().getChildAt(i).findViewById(R.id.isGsRoad).getVisibility());
        }
        ((CheckBox) list().getChildAt(1).findViewById(R.id.row_checkbox)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.clear_selected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(39, persisted().size());
        for (TimestampedRoadRef left : persisted()) {
            assertNotEquals(100 + first + 1, left.getParcel().getMeter());
        }
    }

    @Test
    public void copiesOfARefWithoutNameTypeSideDataOrCountyAreEqual() {
        // Both copies leave the name, side-area data and county null. Equality and hashCode must
        // still match with those nulls.
        TimestampedRoadRef one = new TimestampedRoadRef(1000L, null, "K", "V", 1234, 1, 1, 400, null, 3, null, null,
                Fixes.E, Fixes.N, 0, RoadParcel.TrafficType.K);
        TimestampedRoadRef other = new TimestampedRoadRef(1000L, null, "K", "V", 1234, 1, 1, 400, null, 3, null, null,
                Fixes.E, Fixes.N, 0, RoadParcel.TrafficType.K);
        assertEquals(one, other);
        assertEquals(one.hashCode(), other.hashCode());
    }

    @Test
    public void sharesAllAsCsvTextAndAKmlFile() throws Exception {
        shadowOf(screen).clickMenuItem(R.id.share_refs);
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String csv = send.getStringExtra(Intent.EXTRA_TEXT);
        // Three saved refs produce four trimmed lines of CSV text.
        assertEquals(4, csv.trim().split("\n").length);
        assertTrue(csv, csv.contains("1234"));
        android.net.Uri kml = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("no.qualaza.android.vegviseren.fileprovider", kml.getAuthority());
        // The shared KML must be the only file in the app's kml folder, and the stream URI must
        // end with its name.
        java.io.File[] files = new java.io.File(screen.getFilesDir(), "kml").listFiles();
        assertEquals(1, files.length);
        assertTrue(kml.getPath(), kml.getPath().endsWith(files[0].getName()));
        String content = new String(java.nio.file.Files.readAllBytes(files[0].toPath()));
        assertTrue(content, content.contains("<kml") && content.contains("Storgata"));
    }

    @Test
    public void showsTheRefsOnTheMap() {
        shadowOf(screen).clickMenuItem(R.id.show_map);
        Intent map = shadowOf(screen).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // All three refs go to the map, and the flag asks it to show every marker.
        assertEquals(3, ((List<?>) map.getSerializableExtra("roadrefs")).size());
        assertTrue(map.getBooleanExtra("show_all_markers", false));
    }
}
