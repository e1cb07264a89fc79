package no.qualaza.android.vegviseren.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.service.parcel.MunicipalityParcel;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.foglight.AndroidManager;
import no.qualaza.foglight.AndroidOnlineTracker;
import no.qualaza.foglight.AndroidTracker;
import no.qualaza.foglight.AndroidTrackerBuilder;
import no.qualaza.foglight.ReverseMapperFactory;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.filtering.CarAndPedestrianRoadFilter;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.geo.Converter;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The tracking service. GPS fixes go through the foglight tracker, and every fix's road reference
 * and position go to each registered receiver. It runs in the foreground, in the app's own process.
 */
public class VegViserenService extends Service implements LocationListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final Logger log = LoggerFactory.getLogger(VegViserenService.class);
    private static final String STOP_SERVICE = "STOP_SERVICE";
    private static final String DEFAULT_SEARCH_RANGE = "20";

    private final RemoteCallbackList<IRoadRefReceiver> receivers = new RemoteCallbackList<>();
    private final List<MunicipalityParcel> counties = new ArrayList<>();
    private final List<MunicipalityParcel> municipalities = new ArrayList<>();
    private Storage storage;
    private ServiceNotificationUtil notificationUtil;
    private AndroidManager manager;
    private AndroidTracker tracker;
    private boolean useV2;
    private boolean listening;
    private Location lastLocation;
    private RoadRefParcel currentRoadRef;
    private PositionParcel currentPosition;

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new SharedPreferenceStorage(this);
        notificationUtil = new ServiceNotificationUtil((NotificationManager) getSystemService(NOTIFICATION_SERVICE), this);
        notificationUtil.startNotification();
        startForeground(notificationUtil.getNotificationId(), notificationUtil.getNotification());
        loadMunicipalities();
        createTracker();
        storage.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP_SERVICE.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        startLocationUpdates();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        startLocationUpdates();
        notificationUtil.setActiveNotificationText();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        notificationUtil.setActiveNotificationText();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        notificationUtil.setInactiveNotificationText();
        return true;
    }

    @Override
    public void onDestroy() {
        storage.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        if (listening) {
            ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        }
        receivers.kill();
        disposeTracker();
        notificationUtil.stopNotification();
        stopForeground(true);
        super.onDestroy();
    }

    private void startLocationUpdates() {
        if (listening || checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        ((LocationManager) getSystemService(LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
        listening = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        Position position = Positions.toPosition(Converter.toUtm(location.getLatitude(), location.getLongitude()), location);
        MappedRoadRef roadRef = tracker == null ? null : tracker.map(position);
        currentPosition = Parsels.createPositionParcel(position);
        currentRoadRef = roadRef == null ? null : Parsels.createRoadRefParcel(roadRef);
        int count = receivers.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                receivers.getBroadcastItem(i).receiveRoadRef(currentRoadRef, currentPosition);
            } catch (RemoteException e) {
                log.warn("Receiver is gone", e);
            }
        }
        receivers.finishBroadcast();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key == null) {
            return;
        }
        if (key.equals(VegViserenApp.PREFERENCE_TRACKER_OFFLINE) || key.equals(VegViserenApp.PREFERENCE_TRACKER_ROADNET)) {
            disposeTracker();
            createTracker();
        } else if (tracker != null && key.startsWith("filter_")) {
            tracker.setFilter(createFilter());
        } else if (tracker != null && key.equals(VegViserenApp.PREFERENCE_SEARCH_RANGE)) {
            tracker.setSearchRange(storage.getRange(DEFAULT_SEARCH_RANGE));
        }
    }

    private void createTracker() {
        useV2 = ConfigUtil.usesV2(storage);
        try {
            manager = AndroidManager.create(ConfigUtil.createConfig(this, storage));
            tracker = new AndroidTrackerBuilder(manager).withFilter(createFilter()).build();
            tracker.setSearchRange(storage.getRange(DEFAULT_SEARCH_RANGE));
        } catch (IOException | java.net.URISyntaxException e) {
            log.error("Unable to create the tracker", e);
        }
    }

    private void disposeTracker() {
        if (tracker != null) {
            tracker.close();
            tracker = null;
        }
        if (manager != null) {
            manager.dispose();
            manager = null;
        }
    }

    private CarAndPedestrianRoadFilter createFilter() {
        CarAndPedestrianRoadFilter filter = new CarAndPedestrianRoadFilter();
        filter.includeCategory(RoadCategory.E, storage.getFilterE());
        filter.includeCategory(RoadCategory.R, storage.getFilterR());
        filter.includeCategory(RoadCategory.F, storage.getFilterF());
        filter.includeCategory(RoadCategory.K, storage.getFilterK());
        filter.includeCategory(RoadCategory.P, storage.getFilterP());
        filter.includeCategory(RoadCategory.S, storage.getFilterS());
        filter.setIncludeCarRoads(storage.getShowCarRoads());
        filter.setIncludePedestrianRoads(storage.getShowPedestrianRoads());
        filter.includePhase(Phase.EXISTING, storage.getShowExistingRoads());
        filter.includePhase(Phase.UNDER_CONSTRUCTION, storage.getShowUnderConstructionRoads());
        return filter;
    }

    /** Reads the shipped list of counties and municipalities: "county;municipality;name", municipality 0 for a county. */
    private void loadMunicipalities() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.municipalities), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                String[] fields = line.split(";");
                if (fields.length != 3) continue;
                MunicipalityParcel parcel = new MunicipalityParcel(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), fields[2]);
                (parcel.getMunicipality() == 0 ? counties : municipalities).add(parcel);
            }
        } catch (IOException e) {
            log.error("Unable to read the municipalities", e);
        }
    }

    private static String format(DateTime time) {
        return time == null ? null : ISODateTimeFormat.dateTimeNoMillis().print(time);
    }

    private final IVegviserenService.Stub binder = new IVegviserenService.Stub() {
        @Override
        public RoadRefParcel getCurrentRoadRef() {
            return currentRoadRef;
        }

        @Override
        public PositionParcel getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public boolean hasData() {
            return tracker != null && tracker.hasMapData();
        }

        @Override
        public String lastRefreshed() {
            return tracker == null ? null : format(tracker.getMapLastRefreshed());
        }

        @Override
        public String lastModified() {
            return tracker == null ? null : format(tracker.getMapLastModified());
        }

        @Override
        public void registerRoadRefReceiver(IRoadRefReceiver receiver) {
            if (receiver != null) receivers.register(receiver);
        }

        @Override
        public void unregisterRoadRefReceiver(IRoadRefReceiver receiver) {
            if (receiver != null) receivers.unregister(receiver);
        }

        @Override
        public int getItemsInQueue() {
            return tracker == null ? 0 : tracker.getItemsInQueue();
        }

        @Override
        public void downloadCounty(int county) {
            if (tracker instanceof AndroidOnlineTracker) {
                ((AndroidOnlineTracker) tracker).downloadCounty(county);
            }
        }

        @Override
        public PositionParcel getPositionForRoadRef(RoadRefParcel roadRef) {
            try {
                Position position = ReverseMapperFactory.create(manager).map(Parsels.createRoadRef(roadRef));
                return position == null ? null : Parsels.createPositionParcel(position);
            } catch (IOException | RuntimeException e) {
                log.warn("No position for the road reference", e);
                return null;
            }
        }

        @Override
        public void setPreferredRoad(RoadParcel roadParcel) {
            if (tracker != null) tracker.setPreferredRoad(roadParcel == null ? null : Parsels.fromParcel(roadParcel, useV2));
        }

        /** The tracker keeps to a preferred road as a whole; it has no notion of a preferred section. */
        @Override
        public void setPreferredSection(int section) {
        }

        @Override
        public List<RoadRefParcel> getLastCandidates() {
            if (tracker == null || tracker.getLastCandidates() == null) return null;
            List<RoadRefParcel> candidates = new ArrayList<>();
            for (MappedRoadRef candidate : tracker.getLastCandidates()) {
                candidates.add(Parsels.createRoadRefParcel(candidate));
            }
            return candidates;
        }

        @Override
        public boolean hasCurrentAccuracy() {
            return lastLocation != null && lastLocation.hasAccuracy();
        }

        @Override
        public float getCurrentAccuracy() {
            return hasCurrentAccuracy() ? lastLocation.getAccuracy() : 0f;
        }

        @Override
        public MunicipalityParcel getMunicipality(int countyCode, int municipalityCode) {
            for (MunicipalityParcel municipality : municipalities) {
                if (municipality.getCounty() == countyCode && municipality.getMunicipality() == municipalityCode) return municipality;
            }
            return null;
        }

        @Override
        public MunicipalityParcel getCounty(int countyCode) {
            for (MunicipalityParcel county : counties) {
                if (county.getCounty() == countyCode) return county;
            }
            return null;
        }

        @Override
        public List<MunicipalityParcel> getMunicipalities(int countyCode) {
            List<MunicipalityParcel> list = new ArrayList<>();
            for (MunicipalityParcel municipality : municipalities) {
                if (municipality.getCounty() == countyCode) list.add(municipality);
            }
            return list;
        }

        @Override
        public List<MunicipalityParcel> getCounties() {
            return counties;
        }
    };
}
