/*
 * Tracker that delegates mapping, the preferred road and the candidate list to a Mapper, and the
 * search range to a MapMatcher, logging each mapping result. Range changes reach mapping only when
 * the mapper uses this same matcher, as LighthouseMapperContainer arranges.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.mapmatching.MapMatcher;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracker, map GPS coordinates to road references.
 * 
 */
class LighthouseTracker implements Tracker {
    
    private static final Logger log = LoggerFactory.getLogger(LighthouseTracker.class);
        
    private final MapMatcher mapMatcher;
    private final Mapper mapper;

    public LighthouseTracker(MapMatcher mapMatcher, Mapper mapper) {
        this.mapMatcher = mapMatcher;
        this.mapper = mapper;
    }
    
    @Override
    public MappedRoadRef map(Position position) {
        // A null result means no area or no candidate matched; it is logged and returned
        // unchanged.
        MappedRoadRef result = mapper.map(position);
        if (result != null) {
            log.debug("RoadRef {}", result.toString());
        } else {
            log.debug("No RoadRef");
        }
        return result;
    }

    @Override
    public void setSearchRange(double distance) {
        mapMatcher.setRange(distance);
    }

    @Override
    public double getSearchRange() {
        return mapMatcher.getRange();
    }

    @Override
    public void setPreferredRoad(Road roadId) {
        mapper.setPreferredRoad(roadId);
    }

    @Override
    public List<MappedRoadRef> getLastCandidates() {
        return mapper.getLastCandidates();
    }
    
}
