/*
 * Shows a Google map with markers for geotagged images and road references passed in the launching
 * intent, and lets the user tap the map to ask for road data at a point. onCreate reads stored
 * settings and the intent extras, then requests the map asynchronously; onMapReady builds the
 * markers and wires every listener. Each intent marker's tag holds either an image path or a
 * MapRoadRefComplete, and the info window adapter chooses a layout from that tag's type. Map taps
 * use the tracker created in onStart to fetch data for one red marker. receivePosition puts the
 * formatted current road reference in the action bar title. The camera follows the device location
 * only when the menu toggle is on, or for the first fix.
 */
package no.qualaza.android.vegviseren;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.AlbumRowAdapter;
import no.qualaza.android.vegviseren.util.CoordinatesUtil;
import no.qualaza.android.vegviseren.util.ExifUtil;
import no.qualaza.android.vegviseren.util.MapRoadRefComplete;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.RoadRefMarkerData;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.android.vegviseren.util.VegViserenReceiver;
import no.qualaza.foglight.AndroidTracker;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapsActivity extends AppCompatActivity
        implements VegViserenReceiver, OnMapReadyCallback,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener {

    private static final Logger log = LoggerFactory.getLogger(MapsActivity.class);

    /**
     * Stays null until onMapReady; every method that moves the camera or adds markers is reached
     * only through listeners registered there.
     */
    private GoogleMap mMap;

    private VegViserenComm mVegViserenComm;

    /**
     * Null until onCreateOptionsMenu runs, which is why setCurrentLocationMenuIcon checks it.
     */
    private MenuItem mCurrentLocationMenuItem;
    /**
     * False at start; when true, every location update recenters the map.
     */
    private boolean mCenterMap;
    /**
     * Last reported device location; it is still null at the first fix, which handleLocationChange
     * uses to center only once.
     */
    private Location mCurrentLocation;
    /**
     * Holds only the markers built from the intent, used for the fit-all bounds; the tap marker is
     * kept apart in roadRefMarker.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    private List<String> mImages;
    private List<MapRoadRefComplete> mRoadrefs;
    /**
     * When true, the camera is fitted to all markers on the first camera change, and the first-fix
     * centering is skipped so it does not override that fit.
     */
    private boolean mShowAllMarkers;
    /**
     * Created in onStart and cleared in onStop; taps place no marker while it is null.
     */
    private AndroidTracker mTracker;
    /**
     * The single marker from the latest map tap; it is replaced on each tap.
     */
    private Marker roadRefMarker;

    /**
     * Stored road net and format setting, compared against RoadNetType names and passed to
     * RoadRefFormatter.
     */
    private String roadNetAndFormat;

    private CoordinatesUtil mCoordinatesUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Storage storage = new SharedPreferenceStorage(this);

        boolean nightMode = storage.getNightMode();
        // The activity is handed over twice; it also implements VegViserenReceiver, whose
        // receivePosition updates the title.
        mVegViserenComm = new VegViserenComm(this, this);

        roadNetAndFormat = storage.getRoadNetAndFormat();

        // Must run before the map callback, because onMapReady reads mImages and mRoadrefs.
        getIntentData();

        NightModeUtil.setContentViewAndToolbar(this, nightMode, R.layout.activity_maps, R.id.map_toolbar);

        ActionBarUtil.initActionBar(getSupportActionBar(), this.getString(R.string.title_activity_maps));

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // onMapReady is called later, not inside this call.
        mapFragment.getMapAsync(this);

        mCoordinatesUtil = new CoordinatesUtil(storage);

    }

    /**
     * Missing extras leave mShowAllMarkers false and both lists null; onMapReady skips null lists.
     * The road reference list is an unchecked cast of a Serializable extra.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        mShowAllMarkers = intent.getBooleanExtra("show_all_markers", false);
        mImages = intent.getStringArrayListExtra("images");
        mRoadrefs = (List<MapRoadRefComplete>) intent.getSerializableExtra("roadrefs");
    }

    public void getTracker() {
        mTracker = mVegViserenComm.createTracker(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The tracker is rebuilt on each start, before connecting, so taps work again after the
        // activity returns from the background.
        getTracker();
        mVegViserenComm.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing the tracker makes taps between onStop and the next onStart do nothing.
        mTracker = null;
        if (mVegViserenComm != null) {
            mVegViserenComm.unregisterRoadRefReceiver();
            mVegViserenComm.disconnect();
        }
    }

    /**
     * Sets up the map once available: listeners, UI settings, and markers for the
     * given images and road references. Does nothing further if location permission
     * has not been granted.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        // Stored before the permission check, so the field is set even when the rest of the setup
        // is skipped and no markers or listeners appear.
        mMap = googleMap;

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        mMap.setOnMapClickListener(this);
        mMap.setOnMapLongClickListener(this);

        // The location dot is shown but the built-in button is hidden; the menu's my_location item
        // toggles centering instead.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setIndoorLevelPickerEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setRotateGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        if (mImages != null && !mImages.isEmpty()) {
            for (String imagePath : mImages) {
                File file = new File(imagePath);
                // Unreadable files are logged and get no marker.
                if (!file.canRead()) {
                    log.error("Cannot read {}", imagePath);
                    continue;
                }
                // If the EXIF read throws, coord stays null and the image is skipped below; the
                // comment defaults to empty so the title can be blank.
                GpsCoordinates coord = null;
                String comment = "";
                try {
                    coord = ExifUtil.getImagePosition(file);
                    comment = ExifUtil.getUserComment(file);
                } catch (Exception ex) {
                    log.error("Could not open image file ", ex);
                }

                if (coord == null) {
                    continue;
                }
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(coord.getLatitude(), coord.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.ic_menu_camera))
                        .title(comment));
                // The String tag marks this as an image marker for the info window adapter, and a
                // non-null tag makes onMarkerClick open the window itself.
                marker.setTag(imagePath);
                mMarkers.add(marker);
            }
        }

        if (mRoadrefs != null) {
            for (int i = 0; i < mRoadrefs.size(); i++) {
                MapRoadRefComplete roadref = mRoadrefs.get(i);
                // Road references carry easting and northing, which are converted to latitude and
                // longitude for the map.
                GpsCoordinates gpsCoord = Converter.toGps(roadref.getEasting(), roadref.getNorthing());

                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(gpsCoord.getLatitude(), gpsCoord.getLongitude()))
                        .title(roadref.toString()));
                // Tagging with the road reference makes getInfoContents pick the road layout.
                marker.setTag(roadref);
                mMarkers.add(marker);
            }
        }
        // A one-shot listener: on the first camera change it fits all markers if asked, then
        // removes itself so later pans and zooms are not overridden.
        mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition pos) {
                if (mShowAllMarkers) {
                    setMapToShowAllMarkers();
                }
                mMap.setOnCameraChangeListener(null);
            }
        });

        mMap.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location location) {
                handleLocationChange(location);
            }
        });

        // Returning null from getInfoWindow keeps the default window frame, with only its contents
        // replaced.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Tap markers have a null tag and fall into the image branch, which then shows
                // only the title, because the image path is null.
                if (marker.getTag() instanceof MapRoadRefComplete) {
                    return getRoadRefInfoView(marker);
                } else {
                    return getImageInfoView(marker);
                }
            }
        });

        mMap.setOnMarkerClickListener(MapsActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.map_menu, menu);
        // The item is kept so its icon can reflect mCenterMap, and the icon is set at once for the
        // current state.
        mCurrentLocationMenuItem = menu.findItem(R.id.my_location);
        setCurrentLocationMenuIcon();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        log.debug("Option menu item {}", item.getItemId());
        // my_location toggles centering; the Up arrow closes the activity.
        if (item.getItemId() == R.id.my_location) {
            toggleCenterOnLocation();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setCurrentLocationMenuIcon() {
        if (mCurrentLocationMenuItem != null) {
            if (mCenterMap) {
                mCurrentLocationMenuItem.setIcon(R.drawable.ic_center_location);
            } else {
                mCurrentLocationMenuItem.setIcon(R.drawable.ic_no_location);
            }
        }
    }

    private void toggleCenterOnLocation() {
        // Turning centering on does not move the camera now; it recenters on the next location
        // update.
        mCenterMap = !mCenterMap;
        setCurrentLocationMenuIcon();
    }

    private void handleLocationChange(Location location) {
        // With centering off, the first fix centers only when fit-all is not requested; e.g.
        // mCenterMap false, mCurrentLocation null and mShowAllMarkers true gives no move. The
        // location is stored after the test so the first-fix check still sees null.
        if (mCenterMap || (mCurrentLocation == null && !mShowAllMarkers)) {
            centerMapOnLocation(location);
        }
        mCurrentLocation = location;
    }

    private View getImageInfoView(Marker marker) {
        // For tap markers the tag is null, so imagePath is null and the image is hidden below.
        String imagePath = (String) marker.getTag();
        View ret = View.inflate(this, R.layout.map_info_view_image, null);
        TextView title = ret.findViewById(R.id.title);
        ImageView image = ret.findViewById(R.id.image);

        if (marker.getTitle() != null && !marker.getTitle().isEmpty()) {
            title.setVisibility(View.VISIBLE);
            title.setText(marker.getTitle());
        } else {
            // INVISIBLE keeps the title's space in the layout, unlike GONE.
            title.setVisibility(View.INVISIBLE);
        }

        if (image != null) {
            if (imagePath != null && !imagePath.isEmpty()) {
                image.setVisibility(View.VISIBLE);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Requests a square bitmap half the shorter screen side; e.g. a 1080 by 1920
                // display gives 540 by 540.
                int size = Math.min(metrics.widthPixels, metrics.heightPixels);
                size = size / 2;
                image.setImageBitmap(AlbumRowAdapter.decodeSampledBitmapFromPath(imagePath, size, size, false));
            } else {
                image.setVisibility(View.INVISIBLE);
            }
        }
        return ret;
    }


    private View getRoadRefInfoView(Marker marker) {

        MapRoadRefComplete roadRef = (MapRoadRefComplete) marker.getTag();

        View ret = View.inflate(this, R.layout.map_info_view_roadref, null);

        setStandardText(ret, roadRef);

        TextView roadTextView = ret.findViewById(R.id.road);
        TextView hpMapInfoView = ret.findViewById(R.id.hp_map_info);
        TextView meterTextView = ret.findViewById(R.id.meter);
        TextView refSecondPartView = ret.findViewById(R.id.ref_second_part);

        // Shown here for all road references; the v2 short format may hide it again.
        meterTextView.setText(getString(R.string.meter_number, roadRef.getMeter()));
        meterTextView.setVisibility(View.VISIBLE);

        // Concatenates category, status and road number with no separators; e.g. "E", "V" and 6
        // give "EV6".
        String road = String.format(Locale.getDefault(), "%s%s%d", roadRef.getCategory(),
                roadRef.getStatus(), roadRef.getRoadNumber());
        roadTextView.setText(road);


        // V2 references get the intersection or side-area layout; older ones show the section
        // number and hide the second line.
        if (roadRef.isRoadRefV2()) {
            setRoadRefIsV2Text(ret, roadRef);
        } else {
            refSecondPartView.setVisibility(View.GONE);
            hpMapInfoView.setText(getString(R.string.hp_number, roadRef.getSection()));
        }
        return ret;
    }

    private void setStandardText(View ret, MapRoadRefComplete roadRef) {
        TextView timestamp = ret.findViewById(R.id.timestamp);
        TextView distance = ret.findViewById(R.id.distance);
        TextView position = ret.findViewById(R.id.position);
        setRoadNetOrGSInfo(ret, roadRef);
        setStreetNameText(ret, roadRef);
        setCountyAndMunicipalityInfo(ret, roadRef);

        timestamp.setText(roadRef.getTimestamp());
        // The distance string resource is used as the format pattern for the distance value.
        distance.setText(String.format(Locale.getDefault(), getString(R.string.distance), roadRef.getDistanceFromPosition()));
        position.setText(mCoordinatesUtil.utm2Text(roadRef.getEasting(), roadRef.getNorthing(), roadRef.getSpeed()));
    }

    private void setStreetNameText(View ret, MapRoadRefComplete roadRef) {
        TextView textView = ret.findViewById(R.id.streetname);
        String streetName = roadRef.getName();

        // Null or empty names are replaced with a single space instead of empty text.
        if (streetName == null || streetName.length() == 0) {
            streetName = " ";
        }
        textView.setText(streetName);
    }

    private void setCountyAndMunicipalityInfo(View ret, MapRoadRefComplete roadRef) {
        TextView municipalityTextView = ret.findViewById(R.id.municipality);
        TextView countyTextView = ret.findViewById(R.id.county);

        // The municipality is shown only when a county is present; otherwise both fields are
        // cleared.
        if (roadRef.getCounty() != null) {
            countyTextView.setText(roadRef.getCounty());
            municipalityTextView.setText(roadRef.getMunicipality());
        } else {
            countyTextView.setText("");
            municipalityTextView.setText("");
        }
    }

    private void setRoadNetOrGSInfo(View ret, MapRoadRefComplete roadRef) {
        TextView additionalInfo = ret.findViewById(R.id.additionalInfo);
        // The old-system check comes first, so an old-system reference with traffic type G shows
        // the old roadnet text, not the G text.
        if (roadRef.getRoadRefType() == RoadRefParcel.RoadRefType.OLD_SYSTEM_FEB19) {
            additionalInfo.setText(R.string.old_roadnet);
            additionalInfo.setVisibility(View.VISIBLE);
        } else if (roadRef.getTrafficType() == RoadParcel.TrafficType.G) {
            additionalInfo.setText(R.string.gs_road);
            additionalInfo.setVisibility(View.VISIBLE);
        } else {
            additionalInfo.setVisibility(View.GONE);
        }
    }

    private void setRoadRefIsV2Text(View ret, MapRoadRefComplete roadRef) {
        TextView hpMapInfoView = ret.findViewById(R.id.hp_map_info);
        TextView meterTextView = ret.findViewById(R.id.meter);
        TextView refSecondPartView = ret.findViewById(R.id.ref_second_part);


        RoadRefParcel roadRefParcel = roadRef.buildRoadRefParcel();

        // Side areas and intersections get two lines. Only the long format keeps the meter line;
        // for other road references the formatter is always called in long mode and only its
        // second element is shown.
        if (roadRefParcel.isSideArea() || roadRefParcel.isIntersection()) {

            refSecondPartView.setVisibility(View.VISIBLE);
            // True only when the stored setting equals new_system_long, ignoring case; the short,
            // old and unknown settings all give false.
            boolean longVersion = roadNetAndFormat.equalsIgnoreCase(RoadNetType.NEW_SYSTEM_LONG.getName());
            String[] info = RoadRefFormatter.formatIntersectionOrSideArea(roadRefParcel, longVersion);
            hpMapInfoView.setText(info[1]);
            refSecondPartView.setText(info[0]);
            if (!longVersion) {
                meterTextView.setVisibility(View.GONE);
            }
        } else {
            String[] info = RoadRefFormatter.formatIntersectionOrSideArea(roadRefParcel, true);
            hpMapInfoView.setText(info[1]);
            refSecondPartView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false for untagged markers, such as the tap marker, lets the map do its
        // default: move the camera to the marker and open its info window. Returning true skips
        // the camera move.
        if (marker.getTag() == null) {
            return false;
        }
        marker.showInfoWindow();
        return true;
    }

    private void setMapToShowAllMarkers() {
        // Returns early on no markers, because LatLngBounds.Builder cannot build bounds from zero
        // points.
        if (mMarkers == null || mMarkers.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Marker marker : mMarkers) {
            builder.include(marker.getPosition());
        }
        LatLngBounds bounds = builder.build();
        // The padding is 50 pixels around the bounds.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 50);
        mMap.animateCamera(cu);
    }


    private void centerMapOnLocation(Location location) {
        // Null locations are ignored; the zoom level is kept, only the center moves.
        if (location != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
            mMap.animateCamera(cu);
        }
    }

    @Override
    public void receivePosition(RoadRefParcel roadRef, PositionParcel position, Float distanceFromLastCalculation) {

        try {
            Log.d("MapsActivity", "receivePosition: ");
            // Only the title changes; if formatting throws, the exception is logged and the old
            // title stays.
            String rrf = RoadRefFormatter.format(roadRef, roadNetAndFormat);
            ActionBarUtil.setTitle(getSupportActionBar(), rrf);

        } catch (Exception ise) {
            log.warn("Exception getting roadref ", ise);

        }

    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Each tap replaces the previous tap marker, so at most one exists.
        removeCurrentMarkerIfPresent();
        addRoadRefMarker(latLng);

    }

    @Override
    public void onMapLongClick(LatLng latLng) {

        // A long press only clears the tap marker, without adding a new one.
        removeCurrentMarkerIfPresent();

    }

    // Remove marker if still visible
    private void removeCurrentMarkerIfPresent() {
        if (roadRefMarker != null) {
            roadRefMarker.remove();
        }
    }

    private void addRoadRefMarker(LatLng latLng) {
        // Does nothing between onStop and onStart, while no tracker exists.
        if (mTracker == null) {
            return;
        }

        // The marker is placed at the LatLng returned in this data, not directly at the tapped
        // point.
        RoadRefMarkerData roadRefMarkerData = mVegViserenComm.getRoadRefMarkerData(this, mTracker, latLng, roadNetAndFormat);

        String markerTitle = roadRefMarkerData.getMarkerTitle(this);
        roadRefMarker = mMap.addMarker(getRoadRefMarkerOpions(roadRefMarkerData.getLatLng(), markerTitle));
        // Opened directly here, because this marker's null tag makes onMarkerClick defer to the
        // map's default behavior.
        roadRefMarker.showInfoWindow();
    }

    private MarkerOptions getRoadRefMarkerOpions(LatLng latLng, String title) {
        return new MarkerOptions()
                .position(latLng)
                .title(title)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

    }

    @Override
    public void onBackPressed() {
        Log.d("MapsActivity", "onBackPressed: ");
        super.onBackPressed();
        finish();
    }
}
