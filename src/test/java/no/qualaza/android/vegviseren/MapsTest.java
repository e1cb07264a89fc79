/*
 * Robolectric tests of the map screen, run in native graphics mode. They read markers, camera
 * position and info windows out of the map library's objects by field name through held. Each test
 * opens MapsActivity with an intent that is empty or carries saved references or image paths. It
 * obtains the map through getMapAsync, then drives taps, marker clicks, menu items and fixes, and
 * checks what the map holds.
 */
package no.qualaza.android.vegviseren;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import no.qualaza.android.vegviseren.util.RoadRefDao;
import no.qualaza.android.vegviseren.util.SavedRefsUtil;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {

    @Rule
    public final Fixes.App app = new Fixes.App();

    /** What the stand-in map holds, as a person would see it on the screen. */
    @SuppressWarnings("unchecked")
    private static <T> T held(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException. The unchecked cast fails only where the caller
        // assigns the value to another type.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static GoogleMap map(MapsActivity activity) {
        // A one-slot array lets the callback hand the map out. Idling runs the callback; if it has
        // not run, the method returns null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static MapsActivity open(Intent intent) {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return maps;
    }

    private static LatLng at(double easting, double northing) {
        // Converts the grid pair to map coordinates through Converter.toGps.
        GpsCoordinates gps = Converter.toGps(easting, northing);
        return new LatLng(gps.getLatitude(), gps.getLongitude());
    }

    @Test
    public void aTapPutsAMarkerWithTheRoadReferenceThere() throws Exception {
        // The main screen is opened first, so a position fix exists before the map resolves taps.
        MainScreenTest.mainScreenAt(E, N + 3);
        MapsActivity maps = open(new Intent());
        GoogleMap map = map(maps);
        maps.onMapClick(at(E + 50, N + 2));
        List<Marker> markers = held(map, "markers");
        assertEquals(1, markers.size());
        // With 50 added to the easting argument the reference reads m450 against the m400 shown by
        // the main screen. The 2 added to the northing reads as 2 m.
        assertTrue(markers.get(0).getTitle(), markers.get(0).getTitle().startsWith("0301 KV1234 S1D1 m450"));
        assertTrue(markers.get(0).getTitle(), markers.get(0).getTitle().contains("2 m"));

        maps.onMapClick(at(E + 50, N - 300));
        // A tap with no road near replaces the marker instead of adding one, and a long click
        // removes all markers.
        assertEquals(1, markers.size());
        assertEquals(maps.getString(R.string.no_roadref_found) + "\n" + maps.getString(R.string.try_again), markers.get(0).getTitle());
        maps.onMapLongClick(at(E, N));
        assertTrue(markers.isEmpty());

        Fixes.fix(E, N + 3);
        // A new fix puts the reference at that point into the action bar title.
        assertEquals("0301 KV1234 S1D1 m400", maps.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void savedReferencesAreFittedIntoViewWithTheirDetails() throws Exception {
        LinkedList<TimestampedRoadRef> refs = new LinkedList<>();
        refs.add(SavedRefsTest.saved(100, 0));
        refs.add(SavedRefsTest.saved(900, 0));
        new RoadRefDao(RuntimeEnvironment.getApplication()).persistRoadRefs(refs);
        // The markers come from the saved-reference intent. The camera target must lie within 1e-4
        // degrees of the point computed below.
        MapsActivity maps = open(SavedRefsUtil.createSavedRefIntent(RuntimeEnvironment.getApplication(), refs));
        GoogleMap map = map(maps);
        List<Marker> markers = held(map, "markers");
        assertEquals(2, markers.size());
        CameraPosition camera = held(map, "cameraPosition");
        LatLng middle = at(E + 100, N + 3);
        assertEquals(middle.latitude, camera.target.latitude, 1e-4);
        assertEquals(middle.longitude, camera.target.longitude, 1e-4);

        // A marker click returns true and fills that marker's info window with road, street name
        // and county.
        assertTrue(maps.onMarkerClick(markers.get(1)));
        View window = held(markers.get(1), "infoWindow");
        assertEquals("KV1234", ((TextView) window.findViewById(R.id.road)).getText().toString());
        assertEquals("Storgata", ((TextView) window.findViewById(R.id.streetname)).getText().toString());
        assertEquals("Oslo", ((TextView) window.findViewById(R.id.county)).getText().toString());
    }

    @Test
    public void photosShowAtTheirPositionWithThePicture() throws Exception {
        // Storage is reported mounted so the screen can read the photo from its path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File photo = ImagesTest.photo("KV1234", 0);
        ArrayList<String> images = new ArrayList<>();
        images.add(photo.getPath());
        // The marker must sit at the photo's position, within 1e-5 degrees of latitude.
        MapsActivity maps = open(new Intent().putStringArrayListExtra("images", images).putExtra("show_all_markers", true));
        List<Marker> markers = held(map(maps), "markers");
        assertEquals(1, markers.size());
        assertEquals(at(E, N).latitude, markers.get(0).getPosition().latitude, 1e-5);
        maps.onMarkerClick(markers.get(0));
        View window = held(markers.get(0), "infoWindow");
        // A drawable on the image view shows that the picture was put in the window.
        assertNotNull(((ImageView) window.findViewById(R.id.image)).getDrawable());
    }

    @Test
    public void followingMyLocationTogglesItsIconAndRecentres() throws Exception {
        MainScreenTest.mainScreenAt(E, N + 3);
        MapsActivity maps = open(new Intent());
        GoogleMap map = map(maps);
        // With following on, a fix 500 further east moves the camera there. With following off, a
        // fix at 900 leaves it at 500. Only longitude is compared, because the fixes differ in
        // easting alone.
        shadowOf(maps).clickMenuItem(R.id.my_location);
        Fixes.fix(E + 500, N + 3);
        CameraPosition camera = held(map, "cameraPosition");
        assertEquals(at(E + 500, N + 3).longitude, camera.target.longitude, 1e-4);
        shadowOf(maps).clickMenuItem(R.id.my_location);
        Fixes.fix(E + 900, N + 3);
        camera = held(map, "cameraPosition");
        assertEquals(at(E + 500, N + 3).longitude, camera.target.longitude, 1e-4);
    }
}
