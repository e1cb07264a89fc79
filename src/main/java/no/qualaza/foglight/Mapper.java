package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

/**
 * Maps a position to a road reference and provides some additional information for debug and other
 * purposes.
 * 
 */
interface Mapper {

    
    /**
     * Get best match road reference.
     */
    MappedRoadRef map(Position position);

    /**
     * Get list of candidates for debug and user display purposes.
     * @return last list, may be null
     */
    List<MappedRoadRef> getLastCandidates();

    /**
     * Null means no preference, so the first candidate is taken.
     */
    void setPreferredRoad(Road roadId);
    
}
