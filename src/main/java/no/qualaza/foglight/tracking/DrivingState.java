/*
 * Extends the pre-mapping driving state with the current road reference and its mapped position.
 */
package no.qualaza.foglight.tracking;

import no.qualaza.foglight.domain.MappedPosition;
import no.qualaza.foglight.domain.RoadRef;

public interface DrivingState extends PremappedDrivingState {
    public MappedPosition getCurrentMappedPosition();
    public RoadRef getCurrentRoadRef();
}
