package no.qualaza.foglight;

import java.io.IOException;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;

/**
 * Returns an approximate location of a RoadRef.
 */
public interface ReverseMapper {
    
    /**
     * IOException means the location could not be looked up.
     */
    Position map(RoadRef roadRef) throws IOException;
    
}
