package no.qualaza.foglight.mapmatching;

import no.qualaza.foglight.domain.EuclideanVector;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.VectorUtils;
import no.qualaza.foglight.tracking.PremappedDrivingState;

/**
 * Weight = angle factor + section-switch weight * distance factor. Example: course parallel to the
 * segment gives 1. At 20 m the distance factor is 0.5. A main section on the same road has weight
 * 2. So the weight is 1 + 2 * 0.5 = 2.
 */
public class FuzzyLogicMma implements MapMatchingAlgorithm
{
    @Override
    public WeightedCurve calculateWeight(MappedCurve curve, PremappedDrivingState state) {

        double angleWeight = 1.0;
        double distanceWeight = getDistanceWeight(state, curve);
        
        double distanceWeightFactor = getDistanceFactor(curve);

        double weight = angleWeight * getAngleFactor(state, curve) + distanceWeight * distanceWeightFactor;

        return new WeightedCurve(curve, weight);
    }

    /**
     * Angle factor is not the calculated angle, but the cosine of the smallest
     * angle between the course and the curve segment, taken in either direction
     * of the segment. A negative course gives 0.
     * 
     * @param state
     * @param curve
     * @return the angle factor
     */
    private double getAngleFactor(PremappedDrivingState state, MappedCurve curve) {

        // When the course is negative, the angle term contributes nothing, and only the distance
        // term counts.
        if (state.getCourse() >= 0) {
            EuclideanVector p = VectorUtils.createVectorFromPositionAndCourse(state.getCurrentPosition());

            return getAngleFactor(p, curve);
        }
        else {
            return 0.0;
        }
    }

    protected double getAngleFactor(EuclideanVector p, MappedCurve curve) {
        
        MappedPoint mappedPoint0 = curve.getSegment().getFrom();
        MappedPoint mappedPoint1 = curve.getSegment().getTo();
        
        Position position0 = new Position(mappedPoint0.getEasting(), mappedPoint0.getNorthing());
        Position position1 = new Position(mappedPoint1.getEasting(), mappedPoint1.getNorthing());
        
        EuclideanVector cp1 = VectorUtils.createVectorBetweenPositions(position0, position1);
        EuclideanVector cp2 = VectorUtils.createVectorBetweenPositions(position1, position0);

        // The angle is taken against the segment in both directions and the smaller one kept.
        // Travel against the point order therefore scores the same as travel along it.
        double a1 = p.getAngle(cp1);
        double a2 = p.getAngle(cp2);

        double cp = Math.min(a1, a2);
        return Math.cos(cp);
    }

    protected double getDistanceFactor(MappedCurve curve) {
        // 20 m is the half-weight distance. 0 m gives 1, 20 m gives 1/(1+1) = 0.5, and 40 m gives
        // 1/(4+1) = 0.2.
        double f = Math.pow(curve.getDistanceFromPosition(), 2) / Math.pow(20, 2);
        return 1 / (f + 1);
    }

    private double getDistanceWeight(PremappedDrivingState state, MappedCurve curve) {
        RoadRef previousRoadRef = state.getPreviousRoadRef();
        // With no previous road reference, the from-section is null and the weight falls back to
        // 1.
        RoadSection fromRoadSection = previousRoadRef == null ? null : previousRoadRef.getRoadSection();
        RoadSection toRoadSection = curve.getRoadSection();
        return getDistanceWeight(fromRoadSection, toRoadSection);
    }

    /**
     * Weight for switching from one road section to another: 2 for a roundabout,
     * 2 for a main section on the same road, 1.5 for another section on the same
     * road, otherwise 1.
     */
    protected double getDistanceWeight(RoadSection fromRoadSection, RoadSection toRoadSection) {

        if (toRoadSection != null && fromRoadSection != null) {

            // Roundabout is checked first, so a roundabout scores 2 whether or not it is on the
            // same road.
            if (toRoadSection.isRoundabout()) return 2;

            if (toRoadSection.isOnSameRoad(fromRoadSection)) {

                if (toRoadSection.isHovedParsell()) return 2;
                else return 1.5;
            }
            else return 1;
        }
        else return 1;
    }
}
