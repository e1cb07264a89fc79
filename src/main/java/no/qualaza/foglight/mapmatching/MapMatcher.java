package no.qualaza.foglight.mapmatching;

import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.filtering.Filter;
import no.qualaza.foglight.tracking.PremappedDrivingState;

/**
 * Map matching is the process of finding the best matching curve for a given
 * position.
 * <p>A position is represented as a point in easting, northing, altitude and course coordinates.</p>
 */
public interface MapMatcher {

    /**
     * Returns one road reference for each curve found within range of the current position. The
     * list is empty when none is found.
     */
    public List<MappedRoadRef> map(List<Area> areas, PremappedDrivingState data);

    /**
     * Search radius in metres around the current position.
     */
    public double getRange();

    public void setRange(double range);

    public void setFilter(Filter filter);
}
