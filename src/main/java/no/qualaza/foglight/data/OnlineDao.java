package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Adds the freshness and refresh operations to Dao. OfflineLighthouseDao implements only Dao.
 */
public interface OnlineDao extends Dao {
    /**
     * Returns the date/time the area cache for this area was last update/validated
     * @param areaId The area we want to know about
     * @return date/time or null if unknown
     * @throws java.io.IOException on I/O errors
     */
    DateTime getRefreshedTime(int areaId) throws IOException;

    /**
     * Returns true if the area with the given id has changed, compared to the current
     * download hash (the parameter given). If hash is null, the area has not been
     * already downloaded and is thus deemed to have changed.
     * @param areaId the area in question
     * @param hash the currently downloaded version of the areas
     * @throws java.io.IOException on I/O errors
     */
    boolean hasChanged(int areaId, String hash) throws IOException;

    /**
     * Requests a refresh of the areas with the given ids.
     * @param areasToRefresh list of areas in need of refresh
     * @throws java.io.IOException on I/O errors
     */
    void refreshAreas(List<Integer> areasToRefresh) throws IOException;
}
