/*
 * Wraps a Curve together with the result of matching a position onto it. It holds the nearest
 * point, how far the position lies from that point, how far the point lies from the start of its
 * segment, and the segment's two end points. Every Curve accessor forwards to the wrapped curve,
 * so the wrapper can stand in for its source curve. The match fields are fixed at construction.
 */
package no.qualaza.foglight.mapmatching;

import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.Segment;
import no.qualaza.foglight.domain.TrafficType;

/**
 * A mapped curve is an extended {@link no.qualaza.foglight.domain.Curve} that is
 * constructed with a position (a point), a segment (to and from), a distance
 * from the position, and a distance from the start of the segment.
 */
public class MappedCurve implements Curve {

    /**
     * The source curve that every Curve accessor delegates to.
     */
    private final Curve curve;
    /**
     * Nearest point on the curve; CurveMatcherImpl fills it with easting, northing and an altitude
     * interpolated along the segment.
     */
    private final Position positionOnCurve;
    /**
     * Straight-line distance from the matched position to positionOnCurve; FuzzyLogicMma shrinks
     * its distance factor as this grows.
     */
    private final double distanceFromPosition;
    /**
     * Distance from the segment's from point to positionOnCurve, not from the start of the curve;
     * MapMatcherImpl adds the from point's metre value to turn it into a road metre.
     */
    private final double distanceFromStartOfSegment;
    private final Segment<MappedPoint> segment;

    /**
     * Copy constructor
     * 
     * @param original
     */
    protected MappedCurve(MappedCurve original){
        // Copies field references, so the copy shares the same curve, position and segment objects
        // with the original.
        this.curve = original.curve;
        this.positionOnCurve = original.getPositionOnCurve();
        this.distanceFromPosition = original.getDistanceFromPosition();
        this.distanceFromStartOfSegment = original.getDistanceFromStartOfSegment();
        this.segment = original.getSegment();
    }

    public MappedCurve(Curve curve, Position positionOnCurve, double distanceFromPosition, double distanceFromStartOfSegment,
            Segment<MappedPoint> segment) {

        this.curve = curve;
        this.positionOnCurve = positionOnCurve;
        this.distanceFromPosition = distanceFromPosition;
        this.distanceFromStartOfSegment = distanceFromStartOfSegment;
        this.segment = segment;
    }

    public Position getPositionOnCurve() {
        return positionOnCurve;
    }

    public double getDistanceFromPosition() {
        return distanceFromPosition;
    }

    public double getDistanceFromStartOfSegment() {
        return distanceFromStartOfSegment;
    }


    /**
     * A segment bound by the two (mapped) points of this curve between which
     * positionOnCurve is placed.
     * 
     * @return the segment
     */
    public Segment<MappedPoint> getSegment() {
        return segment;
    }
 

    @Override
    public String toString() {
        // super.toString() is Object's class-and-hash text, so the wrapped curve's own fields are
        // not printed.
        return super.toString()+" -> "+"MappedCurve{" +
                "positionOnCurve=" + positionOnCurve +
                ", distanceFromPosition=" + distanceFromPosition +
                ", distanceFromStartOfSegment=" + distanceFromStartOfSegment +
                ", segment=" + segment +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!super.equals(o)) return false;
        
        MappedCurve that = (MappedCurve) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0; the nullable
        // position and segment are compared null-safely.
        if (Double.compare(that.getDistanceFromPosition(), distanceFromPosition) != 0) return false;
        if (Double.compare(that.getDistanceFromStartOfSegment(), distanceFromStartOfSegment) != 0) return false;
        if (positionOnCurve != null ? !positionOnCurve.equals(that.getPositionOnCurve()) : that.getPositionOnCurve() != null)
            return false;
        if (segment != null ? !segment.equals(that.getSegment()) : that.getSegment() != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = super.hashCode()* 31;
        result += (positionOnCurve != null ? positionOnCurve.hashCode() : 0);
        // Each double is folded to 32 bits by XOR-ing the high and low halves of its bit pattern,
        // and a zero value contributes 0.
        temp = distanceFromPosition != +0.0 ? Double.doubleToLongBits(distanceFromPosition) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = distanceFromStartOfSegment != +0.0 ? Double.doubleToLongBits(distanceFromStartOfSegment) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (segment != null ? segment.hashCode() : 0);
        return result;
    }

    /**
     * From here on, each Curve method forwards to the wrapped curve.
     */
    @Override
    public RoadSection getRoadSection() {
        return curve.getRoadSection();
    }

    @Override
    public double getFromMeter() {
        return curve.getFromMeter();
    }

    @Override
    public double getToMeter() {
        return curve.getToMeter();
    }

    @Override
    public List<MappedPoint> getPoints() {
        return curve.getPoints();
    }

    @Override
    public String getStreetName() {
        return curve.getStreetName();
    }

    @Override
    public MapBox getMapBox() {
        return curve.getMapBox();
    }

    @Override
    public int getMunicipality() {
        return curve.getMunicipality();
    }

    @Override
    public RoadCategory getCategory() {
        return curve.getCategory();
    }

    @Override
    public TrafficType getTrafficType() {
        return curve.getTrafficType();
    }

    @Override
    public Phase getPhase() {
        return curve.getPhase();
    }
}
