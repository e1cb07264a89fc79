package no.qualaza.foglight.data;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.MunicipalityCatalog;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

/**
 * Defines an API for retrieving data.
 */
public interface Dao {

    /**
     * Gets area with the given id.
     *
     * @param id area id
     * @return the area
     * @throws IOException if the specified area can not be read
     */
    Area getArea(int id) throws IOException;

    /**
     * Gets the areas that is intersecting the given road.
     *
     * @param road road to check areas for
     * @return list of area descriptions
     * @throws IOException if the list of areas can not be read
     */
    List<AreaDescription> getAreaList(Road road) throws IOException;

    /**
     * Gets the municipality catalog.
     *
     * @return the catalog
     * @throws IOException if the catalog cannot be read
     */
    MunicipalityCatalog getMunicipalityCatalog() throws IOException;

    /**
     * Gets the area for a given road ref.
     *
     * @param roadRef the road ref to lookup
     * @return an area for the given road ref or null if none found
     * @throws IOException if an area cannot be read
     */
    Area getAreaForRoadRef(RoadRef roadRef) throws IOException;
}
