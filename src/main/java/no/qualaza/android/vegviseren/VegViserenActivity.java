/*
 * Shows the road reference reported by a bound background service, and lets the user save it,
 * download county data and open the app's other screens. onStart and onResume check permissions
 * and bind. onServiceConnected hands the proxy to the text and saved-refs helpers, draws the
 * current state, starts a one-second progress poll and registers a callback receiver whose updates
 * go to the UI thread. onStop cancels the poll, unregisters and unbinds. The menu is rebuilt after
 * connecting so that the county submenu can list counties from the service, and permission results
 * are routed by request code either to the action that asked for them or to a denial message.
 */
package no.qualaza.android.vegviseren;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.List;

import no.qualaza.android.vegviseren.service.IRoadRefReceiver;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.MunicipalityParcel;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.ActionBarUtil;
import no.qualaza.android.vegviseren.util.ActivityStarterUtil;
import no.qualaza.android.vegviseren.util.CameraUtils;
import no.qualaza.android.vegviseren.util.CountyDownloader;
import no.qualaza.android.vegviseren.util.LogOutUtil;
import no.qualaza.android.vegviseren.util.NightModeUtil;
import no.qualaza.android.vegviseren.util.PermissionUtil;
import no.qualaza.android.vegviseren.util.SavedRefsUtil;
import no.qualaza.android.vegviseren.util.ServiceStarter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.UpdateProgressBarUtil;
import no.qualaza.android.vegviseren.util.VegViserenActivityTextUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VegViserenActivity extends AppCompatActivity
    implements
    ServiceConnection,
    SharedPreferences.OnSharedPreferenceChangeListener,
    ActivityCompat.OnRequestPermissionsResultCallback,
    View.OnClickListener {
    private static final Logger log = LoggerFactory.getLogger("VegViserenActivity");

    /**
     * Request code compared in onActivityResult; a matching result refreshes the saved road refs.
     */
    private static final int SHOW_SAVED_REFS_REQUEST = 1;

    /**
     * Separate group ids tell the county submenu header apart from the county entries inside it,
     * and onOptionsItemSelected sends both groups to onCountyMenuItemSelected.
     */
    private static final int COUNTY_LABEL_GROUP = 99;
    private static final int COUNTY_MENU_GROUP = 1;

    /**
     * Read from storage in onCreate, inverted by toggleNightMode, and used to pick the night-mode
     * menu icon and title.
     */
    private boolean mNightMode;
    private TextView offlineMessageView;

    /**
     * Null whenever the activity is not bound: set in onServiceConnected and cleared in onStop and
     * onServiceDisconnected, so every use checks for null first.
     */
    private IVegviserenService service;

    private Handler progressBarHandler;

    private UpdateProgressBarUtil updateProgressBarUtil;

    private SharedPreferences preferences;

    private Storage sharedPreferenceStorage;

    /**
     * Reposts itself every 1000 ms, so once initProgressBar starts it, it keeps running until
     * onStop removes the callback.
     */
    private final Runnable progressBarUpdater = new Runnable() {
            public void run() {
                updateProgressBarUtil.updateProgressBar();
                progressBarHandler.postDelayed(this, 1000);
            }
        };

    private final IRoadRefReceiver receiver = new IRoadRefReceiver.Stub() {
        public void receiveRoadRef(final RoadRefParcel rp, final PositionParcel position) {
            // View changes must happen on the main thread, so the service callback hands the
            // update to runOnUiThread.
            runOnUiThread(() -> {
                Float horizontalPositionAccuracyInMeters = null;
                // Any failure while reading accuracy is ignored, so the view still updates, with
                // null accuracy.
                try {
                    if (service != null && service.hasCurrentAccuracy())
                        horizontalPositionAccuracyInMeters = service.getCurrentAccuracy();
                } catch (Exception ignored) {
                }
                textUtil.updateView(rp, position, horizontalPositionAccuracyInMeters);
            });
        }
    };

    /**
     * Created at the end of onCreate, after the content view exists.
     */
    private VegViserenActivityTextUtil textUtil;

    private SavedRefsUtil savedRefsUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: storage must exist before getNightMode reads it, and getNightMode
        // installs the layout and toolbar that the findViewById calls and the action bar icon
        // below depend on.
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);

        savedRefsUtil = new SavedRefsUtil(this);
        initSharedPreferencesAndSetListener();

        getNightMode();
        ActionBarUtil.setIcon(getSupportActionBar());

        initOfflineMessage();
        initVegreferanseView();

        textUtil = new VegViserenActivityTextUtil(this, this);
    }

    private void initSharedPreferencesAndSetListener() {
        sharedPreferenceStorage = new SharedPreferenceStorage(this);
        preferences = sharedPreferenceStorage.getSharedPreferences();
        // Registration makes onSharedPreferenceChanged fire for changes to this preferences
        // object.
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    private void getNightMode() {
        mNightMode = sharedPreferenceStorage.getNightMode();
        NightModeUtil.setContentViewAndToolbar(this, mNightMode, R.layout.main_activity, R.id.my_toolbar);
    }

    private void initOfflineMessage() {
        offlineMessageView = findViewById(R.id.offline);
        offlineMessageView.setVisibility(sharedPreferenceStorage.isOffline() ? View.VISIBLE : View.INVISIBLE);
    }

    private void initVegreferanseView() {
        LinearLayout layout = findViewById(R.id.vegreferanse);
        layout.setOnClickListener(this);
        // The screen stays on while this layout is shown.
        layout.setKeepScreenOn(true);
    }

    public void onClick(View v) {
        // The confirmation toast appears only when the save reports success.
        if (savedRefsUtil.saveCurrentRoadRef())
            Toast.makeText(this, getString(R.string.roadref_saved), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestPermissionsAndStartVegViserenService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The handler is null until the first service connection has created it.
        if (progressBarHandler != null)
            progressBarHandler.removeCallbacks(progressBarUpdater);

        if (service != null) {
            log.debug("Unbinding from service");
            try {
                // Unregistering before unbindService stops the service calling the receiver. A
                // RemoteException is only logged, and the unbind still happens.
                service.unregisterRoadRefReceiver(receiver);
            } catch (RemoteException re) {
                log.error("Failed to unregister callback");
            }
            unbindService(this);
            // Cleared so the menu, hasData and the receiver treat the activity as unbound.
            service = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On API 33 (TIRAMISU) and later, the notification permission is also required before
        // binding; below that, location alone is enough.
        boolean locationPermissionGranted = PermissionUtil.checkLocationPermission(this);
        boolean allPermissionsGranted;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            allPermissionsGranted = locationPermissionGranted && PermissionUtil.checkPostNotificationPermission(this);
        } else {
            allPermissionsGranted = locationPermissionGranted;
        }

        if (allPermissionsGranted)
            startVegViserenService();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        log.debug("Saving progress bar state");
        if (updateProgressBarUtil != null) {
            // Stored under the key that restoreState reads back.
            outState.putInt("maxNoOfItemsInQueue", updateProgressBarUtil.getMaxNoOfItemsInQueue());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With Bluetooth button support on, either volume key saves the road ref. The event is
        // consumed only if the save succeeds; otherwise the key falls through to normal volume
        // handling.
        if (sharedPreferenceStorage.getBluetoothButtonSupport() &&
            (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (savedRefsUtil.saveCurrentRoadRef()) {
                Toast.makeText(this, getString(R.string.roadref_saved), Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void requestPermissionsAndStartVegViserenService() {
        // Binds at once if location permission is already held. Otherwise the request result
        // arrives in onRequestPermissionsResult, whose GPS case starts the service.
        if (PermissionUtil.checkAndRequestLocationPermission(this))
            startVegViserenService();
    }

    private void startVegViserenService() {
        // Flags 0 omit BIND_AUTO_CREATE, so the connection only comes up while the service is
        // running on its own.
        Intent intent = ServiceStarter.startVegViserenService(this);
        log.debug("Binding to service");
        if (!bindService(intent, this, 0))
            log.warn("Binding to service failed");
    }

    /**
     * Called when the service is bound
     *
     * @param componentName name
     * @param iBinder       service
     */
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        log.debug("Service connected");
        // asInterface wraps the binder in the AIDL interface so that calls can go across
        // processes.
        service = IVegviserenService.Stub.asInterface(iBinder);
        textUtil.setService(service);
        savedRefsUtil.setService(service);
        // The progress bar helper and its handler are created anew on every connection.
        initProgressBar(service);
        try {
            // This initial snapshot fills the view before the first callback arrives. A
            // RemoteException skips the rest of the snapshot, but registration below is still
            // attempted.
            RoadRefParcel rp = service.getCurrentRoadRef();
            PositionParcel position = service.getCurrentPosition();
            Float horizontalPositionAccuracyInMeters = service.hasCurrentAccuracy() ? service.getCurrentAccuracy() : null;
            textUtil.updateView(rp, position, horizontalPositionAccuracyInMeters);
            // Rebuilds the menu now that the service is set, so the county list can be filled.
            supportInvalidateOptionsMenu();
        } catch (RemoteException re) {
            log.warn("Unable to get current roadref", re);
        }

        try {
            service.registerRoadRefReceiver(receiver);
        } catch (RemoteException re) {
            log.error("Register callback failed", re);
        }
    }

    /**
     * Called when the service is unbound
     *
     * @param componentName name
     */
    public void onServiceDisconnected(ComponentName componentName) {
        log.debug("Service disconnected");
        service = null;
        // Null arguments clear the displayed road reference.
        textUtil.updateView(null, null, null);
    }

    private void initProgressBar(IVegviserenService service) {

        ProgressBar progressBar = findViewById(R.id.progress);

        // A main-looper handler keeps progress bar updates on the UI thread.
        progressBarHandler = new Handler(getMainLooper());
        updateProgressBarUtil = new UpdateProgressBarUtil(this, service, getSupportActionBar(), progressBar);

        progressBarHandler.postDelayed(progressBarUpdater, 1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The header is always added. Each county is added under its county number as the item id,
        // so county 50 becomes item id 50, which onCountyMenuItemSelected passes to
        // CountyDownloader.
        SubMenu countyDownloadLabel = menu.addSubMenu(COUNTY_LABEL_GROUP, Menu.NONE, Menu.CATEGORY_SECONDARY, R.string.download_county);
        countyDownloadLabel.getItem().setIcon(android.R.drawable.ic_menu_mapmode);

        if (service != null) {
            try {
                // If the service is unbound or the call throws, the submenu stays empty and
                // selecting the header shows the empty-list toast.
                List<MunicipalityParcel> counties = service.getCounties();
                for (MunicipalityParcel county : counties) {
                    countyDownloadLabel.add(COUNTY_MENU_GROUP, county.getCounty(), Menu.NONE, county.getName());
                }
            } catch (Exception e) {
                log.warn("Could not get list of counties", e);
            }
        }
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        MenuItem nightModeMenuItem = menu.findItem(R.id.nightMode);
        // The icon and title show the mode that a tap would switch to.
        if (mNightMode) {
            nightModeMenuItem.setIcon(R.drawable.ic_daymode);
            nightModeMenuItem.setTitle(R.string.nightmode_off);
        } else {
            nightModeMenuItem.setIcon(R.drawable.ic_nightmode);
            nightModeMenuItem.setTitle(R.string.nightmode_on);
        }
        return true;
    }

    private boolean isConnected(Context context) {
        // Returns true only for an active network that is connected or connecting; false when
        // there is none.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int group = item.getGroupId();
        // Group ids are checked before item ids, so county entries never reach the resource-id
        // comparisons below.
        if (group == COUNTY_LABEL_GROUP || group == COUNTY_MENU_GROUP)
            onCountyMenuItemSelected(item);
        else {
            int itemId = item.getItemId();
            if (itemId == R.id.about) {
                ActivityStarterUtil.showAbout(this);
            } else if (itemId == R.id.settings) {
                ActivityStarterUtil.showSettings(this, this, false);
            } else if (itemId == R.id.navigate) {
                ActivityStarterUtil.showNavigateTo(service, this);
            } else if (itemId == R.id.show_saved) {
                ActivityStarterUtil.showSavedRefs(this, this);
            } else if (itemId == R.id.show_nearby) {
                // Nearby roads need data from the service; hasData is false when unbound or when
                // the call fails.
                if (hasData())
                    ActivityStarterUtil.showNearbyRoads(this);
                else
                    Toast.makeText(this, getString(R.string.need_network_to_select_road), Toast.LENGTH_SHORT).show();
            } else if (itemId == R.id.nightMode) {
                toggleNightMode();
            } else if (itemId == R.id.vegFoto) {
                ActivityStarterUtil.startCameraActivity(this, this);
            } else if (itemId == R.id.album) {
                ActivityStarterUtil.showAlbum(this, this);
            } else if (itemId == R.id.map) {
                ActivityStarterUtil.startMapActivity(this);
            } else if (itemId == R.id.logOut) {
                LogOutUtil.logOut(this, this);
            } else
                return super.onOptionsItemSelected(item);
        }
        // Reached for every handled item, county groups included; unknown items go to the
        // superclass above.
        return true;
    }

    public void onCountyMenuItemSelected(MenuItem item) {
        // Only the header is checked for an empty list and for network. A county entry goes
        // straight to the download with its county number; the header itself downloads nothing.
        if (item.getGroupId() == COUNTY_LABEL_GROUP && item.getSubMenu().size() == 0) {
            Toast.makeText(this, getString(R.string.empty_county_list), Toast.LENGTH_LONG).show();
            closeOptionsMenu();
        } else if (item.getGroupId() == COUNTY_LABEL_GROUP && !isConnected(this)) {
            Toast.makeText(this, getString(R.string.need_network_to_download_county), Toast.LENGTH_LONG).show();
            closeOptionsMenu();
        } else if (item.getGroupId() == COUNTY_MENU_GROUP) {
            CountyDownloader.downloadCounty(item.getItemId(), this, service);
        }
    }

    /**
     * A RemoteException counts as having no data.
     */
    private boolean hasData() {
        try {
            return service != null && service.hasData();
        } catch (RemoteException e) {
            log.error("Unable to get data from service", e);
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == SHOW_SAVED_REFS_REQUEST) {
            savedRefsUtil.updateSavedRoadRefs();
        }
    }

    /**
     * Only two keys act here; any other change is only logged.
     */
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
        log.debug("Preference changed {}", s);
        switch (s) {
            case VegViserenApp.COORDINATE_SYSTEM:
                textUtil.updateCoordinateSystem();
                break;
            case VegViserenApp.PREFERENCE_TRACKER_OFFLINE:
                //Change the offline text message
                offlineMessageView.setVisibility(sharedPreferenceStorage.isOffline() ? View.VISIBLE : View.INVISIBLE);
                // After the offline label is updated, the settings screen is opened.
                ActivityStarterUtil.showSettings(this, this, false);
                break;
        }
    }

    private void toggleNightMode() {
        mNightMode = !mNightMode;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VegViserenApp.PREFERENCE_NIGHT_MODE, mNightMode);
        // apply is called before recreate, so the new instance's onCreate reads the flipped value
        // through getNightMode and builds the matching layout.
        editor.apply();
        recreate();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the value saved under the same key in onSaveInstanceState; getInt yields 0 if
            // it is absent.
            int noOfItems = savedInstanceState.getInt("maxNoOfItemsInQueue");
            if (updateProgressBarUtil != null) {
                updateProgressBarUtil.setMaxNoOfItemsInQueue(noOfItems);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty result arrays mean the request was interrupted or cancelled, so a null permission
        // selects the cancelled message.
        if (grantResults.length <= 0) {
            handlePermissionRequestDenied(requestCode, null);
            return;
        }

        // The first permission that was not granted chooses the denial message, and later results
        // are not looked at.
        for (int i = 0; i < grantResults.length; i++) {
            int grantResult = grantResults[i];
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                handlePermissionRequestDenied(requestCode, permissions[i]);
                return;
            }
        }

        // All permissions were granted, so the action that triggered the request goes ahead.
        switch (requestCode) {
            case PermissionUtil.REQUESTING_ALBUM_PERMISSION:
                ActivityStarterUtil.startAlbumActivity(this);
                break;
            case PermissionUtil.REQUESTING_CAMERA_PERMISSION:
                // If image size is still the default, set image size before starting the camera activity
                if (sharedPreferenceStorage.getImageSize().equals("?x?")) {
                    // A concrete medium size is stored so that the camera has a real image size to
                    // use.
                    String defaultImageSetting = CameraUtils.getMediumSize(sharedPreferenceStorage);
                    sharedPreferenceStorage.setImageSize(defaultImageSetting);
                    Toast.makeText(this, "Åpne innstillinger for å endre bildestørrelse", Toast.LENGTH_LONG).show();
                }

                ActivityStarterUtil.startCameraActivity(this, this);
                break;
            case PermissionUtil.REQUESTING_GPS_PERMISSION:
                startVegViserenService();
                break;
            case PermissionUtil.REQUESTING_SETTINGS_PERMISSION:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case PermissionUtil.REQUESTING_SAVED_REFS_PERMISSION:
                ActivityStarterUtil.showSavedRefs(this, this);
                break;
            default:
                // Do nothing
        }
    }

    private void handlePermissionRequestDenied(int requestCode, String permission) {
        // A null permission comes only from the empty-results path.
        if (permission == null) {
            Toast.makeText(this, getString(R.string.permission_request_cancelled), Toast.LENGTH_LONG).show();
            return; // Permission cancelled
        }
        switch (requestCode) {
            case PermissionUtil.REQUESTING_CAMERA_PERMISSION:
                if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, getString(R.string.foto_missing_storage_access), Toast.LENGTH_SHORT).show();
                } else if (permission.equals(Manifest.permission.CAMERA)) {
                    Toast.makeText(this, getString(R.string.foto_missing_camera_access), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.foto_missing_unknown_access), Toast.LENGTH_SHORT).show();
                }
                break;
            case PermissionUtil.REQUESTING_SETTINGS_PERMISSION:
                // After this toast, control falls through to the GPS case, which acts only on a
                // denied notification permission.
                Toast.makeText(this, getString(R.string.foto_missing_camera_access), Toast.LENGTH_SHORT).show();
                // Fall through
            case PermissionUtil.REQUESTING_GPS_PERMISSION:
                // The rationale dialog appears only when the system reports that one should be
                // shown; otherwise the denial is silent.
                if (permission.equals(Manifest.permission.POST_NOTIFICATIONS) && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    showPostNotificationPermissionRationale();
                }
                break;
            case PermissionUtil.REQUESTING_ALBUM_PERMISSION:
            case PermissionUtil.REQUESTING_SAVED_REFS_PERMISSION:
                Toast.makeText(this, getString(R.string.album_missing_storage_access), Toast.LENGTH_SHORT).show();
                break;
            default:
                // Do nothing
        }
    }

    private void showPostNotificationPermissionRationale() {
        // OK runs the location permission check-and-request again, while Cancel only shows a toast
        // about the missing notification permission.
        new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.notification_permission_needed)
            .setMessage(R.string.notification_permission_needed_message)
            .setPositiveButton(getString(R.string.ok), (dialog, which) -> PermissionUtil.checkAndRequestLocationPermission(this))
            .setNegativeButton(getString(R.string.cancel), (dialog, which) -> Toast.makeText(this, getString(R.string.missing_notification_permission), Toast.LENGTH_LONG).show())
            .show();
    }
}
