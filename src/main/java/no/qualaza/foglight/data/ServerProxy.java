package no.qualaza.foglight.data;

import java.io.IOException;

import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

/**
 * ServerProxy contains the functionality to communicate with the
 * lighthouse server. The methods return MetaData which contains
 * the data, as well as cache related fields.
 */
public interface ServerProxy {

    /**
     * Get area with given id.
     * @param id the id of the area to fetch
     * @param clientEtag the etag of the currently held version, or null
     * @return MetaData with a response status
     */
    AreaMetaData getArea(int id, String clientEtag) throws IOException;

    /**
     * Returns the list of areas containing the roadRef
     * @param refs the road ref to look up
     * @return A MetaData object with the list of areas and/or zero responses
     */
    MetaData getAreaForRoadRef(RoadRef refs) throws IOException;

    /**
     * Get area list with given road.
     * @param road the road to fetch
     * @param clientEtag the etag of the currently held version, or null
     * @return MetaData with a response status
     */
    AreaListMetaData getAreaList(Road road, String clientEtag) throws IOException;

    /**
     * Get index.
     * @return MetaData with a response status
     */
    MetaData getIndex() throws IOException;

    /**
     * Get the municipality catalog.
     * @param etag the version of the current catalog
     */
    MetaData getMunicipalityCatalog(String etag) throws IOException;

    /**
     * Gets the area index, limited to the count parameter.
     * @param count number of areas to download
     */
    MetaData getIndex(int count) throws IOException;
}
