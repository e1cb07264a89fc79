/*
 * Chooses one candidate from a non-empty match list: the first one whose road equals the preferred
 * road, otherwise the first in the list.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

/**
 * Utilities for Mapper implementations.
 * 
 */
public final class MapperUtil {

    private MapperUtil() {
    }
        
    
    /**
     * Requires a non-empty list, since get(0) throws otherwise, and both mappers check this.
     * Example: with candidates on roads 5 then 7, a preferred road 7 gives the second candidate,
     * while preferred null or road 9 gives the first.
     */
    static MappedRoadRef getPreferredOrNearestRoad(List<MappedRoadRef>candidates, Road preferred) {
        if (preferred == null) {
            return candidates.get(0);
        }
        for (MappedRoadRef candidate : candidates) {
            if (candidate.getRoad().equals(preferred)) {
                return candidate;
            }
        }
        return candidates.get(0);
    }
    
}
