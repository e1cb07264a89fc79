/*
 * Contract for a component that is updated with each new driving state.
 */
package no.qualaza.foglight.prediction;

import no.qualaza.foglight.tracking.DrivingState;

public interface PredictionEngine {

    public void update(DrivingState state);

}
