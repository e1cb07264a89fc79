/*
 * Binds to the background road reference service and registers a binder callback that passes each
 * road reference, position and current accuracy on to a VegViserenReceiver. connect starts the
 * binding; onServiceConnected stores the service interface and registers the callback, and the
 * stored interface is then used by the name lookups, the accuracy query and
 * unregisterRoadRefReceiver. Separately it can build a local tracker from stored preferences and
 * use it to map a map coordinate to a road reference for a marker, without going through the
 * service.
 */
package no.qualaza.android.vegviseren.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.net.URISyntaxException;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.ConfigUtil;
import no.qualaza.android.vegviseren.service.IRoadRefReceiver;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.Parsels;
import no.qualaza.android.vegviseren.service.VegViserenService;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.foglight.AndroidManager;
import no.qualaza.foglight.AndroidTracker;
import no.qualaza.foglight.AndroidTrackerBuilder;
import no.qualaza.foglight.Config;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.geo.Converter;
import no.qualaza.geo.UtmCoordinates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets up communications with the VegViserenService
 */
public class VegViserenComm implements ServiceConnection {

    private static final Logger log = LoggerFactory.getLogger(VegViserenComm.class);

    private VegViserenReceiver mReceiver;
    private Context mContext;
    /**
     * Null until the service connects and again after the service disconnects; methods that use it
     * either check for null or catch the resulting exception.
     */
    private IVegviserenService mService;

    /**
     * Runs on a binder thread, so the receiver's receivePosition is also called off the main
     * thread.
     */
    private IRoadRefReceiver receiver = new IRoadRefReceiver.Stub() {

        // Called from a binder thread; forwards the position directly to the receiver
        @Override
        public void receiveRoadRef(final RoadRefParcel roadRefParcel, final PositionParcel positionParcel) {
            // Queries the service for accuracy on every callback; null means no accuracy is
            // available or the query failed.
            final Float accuracy = getAccuracyfromService();

            // Without a receiver the callback is dropped.
            if (mReceiver != null) {
                mReceiver.receivePosition(roadRefParcel, positionParcel, accuracy);
            }
        }
    };

    public VegViserenComm(Context c, VegViserenReceiver receiver) {
        mContext = c;
        mReceiver = receiver;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        log.info("Service " + componentName + "connected");
        mService = IVegviserenService.Stub.asInterface(iBinder);

        // Registers only when a receiver exists. The receiver is kept on disconnect, so a reconnect
        // after the service restarts registers it again.
        if (mReceiver != null) {
            try {
                mService.registerRoadRefReceiver(receiver);
            } catch (RemoteException e) {
                log.error("Unable to register roadref receiver");
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        log.info("Service " + componentName + "disconnected");
        mService = null;
    }

    public void connect() {
        Intent i = new Intent(mContext, VegViserenService.class);
        log.info("Binding to service");
        // Flag 0 omits BIND_AUTO_CREATE, so binding does not start the service; the connection
        // only comes through once the service is running.
        mContext.bindService(i, this, 0);
    }

    public void unregisterRoadRefReceiver() {
        // Does nothing when not connected, so it must run while bound to take effect.
        if (mService != null) {
            try {
                mService.unregisterRoadRefReceiver(receiver);
            } catch (RemoteException e) {
                log.error("Failed to unregister callback");
            }
        }
    }

    public void disconnect() {
        mContext.unbindService(this);
    }

    public RoadRefMarkerData getRoadRefMarkerData(Context c, AndroidTracker tracker, LatLng position, String roadRefFormat) {
        // Defaults to the no-match text and a distance of 0, which are returned when the tracker
        // finds no road or the parcel cannot be built.
        String markerTxt = c.getString(R.string.no_roadref_found) + "\n" + c.getString(R.string.try_again);
        // Map positions are latitude and longitude, while the tracker works in UTM easting and
        // northing.
        UtmCoordinates utmPos = Converter.toUtm(position.latitude, position.longitude);
        double distance = 0;

        Position posToBeMapped = new Position(utmPos.getEasting(), utmPos.getNorthing());
        MappedRoadRef roadRef = tracker.map(posToBeMapped);
        RoadRefParcel roadRefParcel = null;
        if (roadRef != null) {
            roadRefParcel = Parsels.createRoadRefParcel(roadRef);
        }

        if (roadRefParcel != null) {
            markerTxt = RoadRefFormatter.format(roadRefParcel, roadRefFormat);
            distance = roadRefParcel.getDistanceFromPosition();
        }
        return new RoadRefMarkerData(markerTxt, position, distance);
    }

    /**
     * Returns null when the manager cannot be created, so callers must check before mapping
     * positions.
     */
    public AndroidTracker createTracker(Context vegViserenActivity) {
        Storage storage = new SharedPreferenceStorage(vegViserenActivity);
        Config config = ConfigUtil.createConfig(vegViserenActivity, storage);
        AndroidManager androidManager = null;
        try {
            androidManager = AndroidManager.create(config);
        } catch (IOException e) {
            log.error("Error creating manager", e);
        } catch (URISyntaxException e) {
            log.error("Error creating manager", e);
        }
        if (androidManager != null) {
            AndroidTrackerBuilder androidTrackerBuilder = new AndroidTrackerBuilder(androidManager);
            return androidTrackerBuilder.build();
        } else
            return null;
    }

    String getCountyName(int countyId) {
        String countyName;
        // Any exception, including a null service before connection, gives a single space instead
        // of a name.
        try {
            countyName = mService.getCounty(countyId).getName();
        } catch (Exception e) {
            countyName = " ";
            log.warn("Could not get county name from foglight", e);
        }
        return countyName;
    }

    String getMunicipalityName(int county, int municipality) {
        String municipalityName;
        try {
            municipalityName = mService.getMunicipality(county, municipality).getName();
        } catch (Exception e) {
            municipalityName = " ";
            log.warn("Could not get municipality name from foglight", e);
        }
        return municipalityName;
    }

    private Float getAccuracyfromService() {
        try {
            // Catches Throwable so a service without these accuracy methods, or a failing call,
            // yields null instead of ending the callback.
            if (mService != null && mService.hasCurrentAccuracy()) {
                return mService.getCurrentAccuracy();
            }
        } catch (Throwable e) {
            log.debug("Old version? " + e.toString());
        }
        return null;
    }
}
