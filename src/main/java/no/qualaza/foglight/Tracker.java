/*
 * Mapper with an adjustable search range that turns a position into a matched road reference,
 * keeps the last candidates and accepts a preferred road.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

public interface Tracker extends Mapper {

    double getSearchRange();
    void setSearchRange(double searchRange);
    @Override
    List<MappedRoadRef> getLastCandidates();

    @Override
    MappedRoadRef map(Position position);
    @Override
    void setPreferredRoad(Road road);
}
