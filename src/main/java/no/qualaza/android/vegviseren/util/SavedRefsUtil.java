/*
 * Keeps the user's saved road references as an in-memory list, newest first. The list is loaded
 * from RoadRefDao when the object is constructed and written back in full after each add or
 * remove. New entries come from the bound IVegviserenService, which must be supplied through
 * setService first; without it saveCurrentRoadRef returns false. The static createSavedRefIntent
 * turns any such list into MapRoadRefComplete values and packs them into an Intent that opens
 * MapsActivity with all markers shown.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import no.qualaza.android.vegviseren.MapsActivity;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SavedRefsUtil {

    private static final Logger log = LoggerFactory.getLogger(SavedRefsUtil.class);
    /**
     * Cap on the list length; addToSavedRefs drops the oldest entry once an insert pushes the size
     * past this.
     */
    private static final int MAX_PERSISTED_ROADREFS = 999;
    private final RoadRefDao roadRefDao;
    private IVegviserenService service;
    /**
     * Index 0 is the most recent entry, since new references are added at the front.
     */
    private LinkedList<TimestampedRoadRef> savedRoadRefs;
    private static final String SHOW_ALL_MARKERS = "show_all_markers";

    private static final String ROADREFS = "roadrefs";

    public SavedRefsUtil(Context ctx) {
        roadRefDao = new RoadRefDao(ctx);
        savedRoadRefs = roadRefDao.getPersistedRoadRefs();
    }

    /**
     * The index comes from a spinner; an index outside 0..size-1 throws IndexOutOfBoundsException
     * from the list.
     */
    public TimestampedRoadRef getSavedRefAtIndex(int spinner_id) {
        return savedRoadRefs.get(spinner_id);
    }

    public void setService(IVegviserenService service) {
        this.service = service;
    }

    public int getNumberOfPersistedRefs() {
        if (savedRoadRefs != null) {
            return savedRoadRefs.size();
        }
        return 0;
    }

    public void persistRoadRefs() {
        roadRefDao.persistRoadRefs(savedRoadRefs);
    }

    public void removeSavedReference(TimestampedRoadRef ref) {
        savedRoadRefs.remove(ref);
        roadRefDao.persistRoadRefs(savedRoadRefs);
    }

    /**
     * Returns the live list, so changes made through this object show up in it until
     * updateSavedRoadRefs or deleteAllSavedRoadRefs replaces the reference.
     */
    public List<TimestampedRoadRef> getSavedRoadRefs() {
        return savedRoadRefs;
    }

    /**
     * Discards the in-memory list and reloads it from storage, which drops any changes not yet
     * persisted.
     */
    public void updateSavedRoadRefs() {
        savedRoadRefs = roadRefDao.getPersistedRoadRefs();
    }

    /**
     * Clears storage first, then starts an empty list so later adds work without a reload.
     */
    public void deleteAllSavedRoadRefs() {
        roadRefDao.clearPersistedRoadRefs();
        savedRoadRefs = new LinkedList<>();

    }

    /**
     * Returns false when no service is set, when the service reports no data, or when a remote
     * call fails; both kinds of failure are logged rather than thrown.
     */
    public boolean saveCurrentRoadRef() {
        try {
            if (service != null && service.hasData()) {
                RoadRefParcel currentRoadRef = service.getCurrentRoadRef();
                PositionParcel pos = service.getCurrentPosition();
                return addToSavedRefs(currentRoadRef, pos);

            }
        } catch (RemoteException e) {
            log.warn("No current roadref");
        } catch (NullPointerException npe) {
            log.error("Saving current roadref failed", npe);
        }
        return false;
    }

    private boolean addToSavedRefs(RoadRefParcel currentRoadRef, PositionParcel pos) {
        // All three must be non-null because the county and municipality lookup also goes through
        // the service.
        if (currentRoadRef != null && pos != null && service != null) {
            CountyMunicipalityInfo countyMunicipalityInfo = CountyMunicipalityInfo.create(currentRoadRef, service);
            savedRoadRefs.addFirst(new TimestampedRoadRef(currentRoadRef, pos, countyMunicipalityInfo));
            // Example: with 999 entries, adding one gives 1000, which exceeds the cap, so the
            // oldest is removed and 999 remain.
            if (savedRoadRefs.size() > MAX_PERSISTED_ROADREFS) {
                savedRoadRefs.removeLast();
            }
            persistRoadRefs();
            return true;
        }
        return false;
    }

    public static Intent createSavedRefIntent(Context ctx, List<TimestampedRoadRef> savedRoadRefs) {
        ArrayList<MapRoadRefComplete> mapRoadRefs = new ArrayList<>();
        for (TimestampedRoadRef roadRef : savedRoadRefs) {
            String county;
            String municipality;
            // Missing county or municipality info becomes empty strings, so every entry still
            // produces a map marker.
            if (roadRef.getCountyMunicipalityInfo() != null) {
                county = roadRef.getCountyMunicipalityInfo().getCounty().getName();
                municipality = roadRef.getCountyMunicipalityInfo().getMunicipality().getName();
            } else {
                county = "";
                municipality = "";
            }
            mapRoadRefs.add(new MapRoadRefComplete(
                    new MapRoadRef(roadRef.getParcel()),
                    roadRef.getNorthing(),
                    roadRef.getEasting(),
                    roadRef.getSpeed(),
                    roadRef.getTime(),
                    county,
                    municipality
            ));
        }
        Intent intent = new Intent(ctx, MapsActivity.class);
        intent.putExtra(SavedRefsUtil.ROADREFS, mapRoadRefs);
        intent.putExtra(SHOW_ALL_MARKERS, true);
        return intent;

    }
}
