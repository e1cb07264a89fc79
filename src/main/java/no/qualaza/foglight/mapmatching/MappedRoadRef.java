/*
 * A RoadRef extended with the result of map matching. It adds the travel direction, the distance
 * from the raw position to the matched point, that point, the street name, the raw position and
 * the weighted curve it came from. MapMatcherImpl builds one per weighted curve in range. equals
 * and hashCode are final, so subclasses cannot change how instances compare.
 */
package no.qualaza.foglight.mapmatching;

import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.TravelDirection;

/**
 * A mapped roadRef is a {@link RoadRef} with position, direction and distance.
 * <br/>The distance attribute is the distance from a point on the curve.
 */
public class MappedRoadRef extends RoadRef {

    private final TravelDirection direction;
    private final double distance;
    private final Position positionOnCurve;
    private final String name;
    private final Position position;
    private final WeightedCurve curve;


    /**
     *
     * @param roadRef
     * @param direction
     * @param curve
     * @param position
     */
    public MappedRoadRef(RoadRef roadRef, TravelDirection direction, WeightedCurve curve, Position position) {

        // Distance, matched point and street name are taken from the weighted curve, while
        // position is the raw position passed in.
        super(roadRef);
        this.direction = direction;
        this.distance = curve.getDistanceFromPosition();
        this.curve = curve;
        this.positionOnCurve = curve.getPositionOnCurve();
        this.name = curve.getStreetName();
        this.position = position;
    }

    /**
     * 
     * @param roadRef
     * @param direction
     * @param positionOnCurve
     * @param distance
     * @param name
     * @param position
     * @deprecated construct with {@link WeightedCurve}
     */
    @Deprecated
    public MappedRoadRef(RoadRef roadRef, TravelDirection direction, Position positionOnCurve, double distance,
                         String name, Position position) {

        super(roadRef);
        this.direction = direction;
        this.distance = distance;
        this.positionOnCurve = positionOnCurve;
        this.name = name;
        this.position = position;
        // This constructor keeps no curve, so getCurve returns null for objects built this way.
        this.curve = null;
    }

    public double getDistance() {
        return distance;
    }

    public TravelDirection getDirection() {
        return direction;
    }

    public Position getPositionOnCurve() {
        return positionOnCurve;
    }

    public String getStreetName() {
        return name;
    }

    public Position getPosition() {
        return position;
    }

    public WeightedCurve getCurve() {
        return curve;
    }

    @Override
    public final boolean equals(Object o) {

        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof MappedRoadRef)) return false;
        if (!super.equals(o)) return false;

        MappedRoadRef that = (MappedRoadRef) o;

        // Distances must match exactly and direction is compared by reference. The curve is not
        // compared, so references from different curves with equal fields are equal.
        if (distance != that.distance) return false;
        if (direction != that.direction) return false;
        if (!positionOnCurve.equals(that.getPositionOnCurve())) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (!position.equals(that.position)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes only the road reference, direction, matched point and distance, a subset of what
        // equals compares, so equal objects still hash alike.
        int result = super.hashCode();
        result = 31 * result + (direction != null ? direction.hashCode() : 0);
        result = 31 * result + (positionOnCurve != null ? positionOnCurve.hashCode() : 0);
        long temp;
        temp = distance != +0.0 ? Double.doubleToLongBits(distance) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
