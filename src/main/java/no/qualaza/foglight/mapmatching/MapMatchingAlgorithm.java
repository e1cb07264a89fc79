/*
 * Scores one matched curve against the driving state and returns it as a WeightedCurve.
 */
package no.qualaza.foglight.mapmatching;

import no.qualaza.foglight.tracking.PremappedDrivingState;

public interface MapMatchingAlgorithm {

    public WeightedCurve calculateWeight(MappedCurve c, PremappedDrivingState data);

}
