/*
 * Holds one stretch of a road section, bounded by a from and a to meter value, with its map box,
 * mapped points, street name and municipality number. Category, traffic type and phase are not
 * stored but are read through the road section and its road on every call, so those getters need a
 * non-null road section. equals and hashCode cover all seven fields and treat a null reference
 * field as equal only to null.
 */
package no.qualaza.foglight.domain.v1;

import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.TrafficType;

/**
 * A curve can be described as a on- or offramp. A curve is always contained within a road section. A curve
 * can have a municipality connected to it, but it might be missing if municipality are outside of a counties
 * jurisdiction (e.g. on boarder).
 */
public class CurveV1 implements Curve {
    private final RoadSection roadSection;
    private final double fromMeter;
    private final double toMeter;
    private final MapBox mapBox;
    private final List<MappedPoint> points;
    private final String streetName;
    private final int municipality;

    /**
     * Copies field by field; the points list and the other references are shared with the source
     * curve, not duplicated, so changes to that list show in both.
     */
    public CurveV1(CurveV1 curve) {
        this(curve.roadSection, curve.fromMeter, curve.toMeter, curve.mapBox, curve.points, curve.streetName, curve.municipality);
    }

    /**
     * Stores the arguments as given: fromMeter and toMeter are not checked for order or range, and
     * null references are accepted.
     */
    public CurveV1(RoadSection roadSection, double fromMeter, double toMeter, MapBox mapBox, List<MappedPoint> points, String streetName, int municipality) {
        this.roadSection  = roadSection;
        this.fromMeter    = fromMeter;
        this.toMeter      = toMeter;
        this.mapBox       = mapBox;
        this.points       = points;
        this.streetName   = streetName;
        this.municipality = municipality;
    }

    @Override
    public RoadSection getRoadSection() {
        return roadSection;
    }

    @Override
    public double getFromMeter() {
        return fromMeter;
    }

    @Override
    public double getToMeter() {
        return toMeter;
    }

    @Override
    public MapBox getMapBox() {
        return mapBox;
    }

    @Override
    public List<MappedPoint> getPoints() {
        return points;
    }

    @Override
    public String getStreetName() {
        return streetName;
    }

    @Override
    public int getMunicipality() {
        return municipality;
    }

    @Override
    public RoadCategory getCategory() {
        return roadSection.getCategory();
    }

    @Override
    public TrafficType getTrafficType() {
        // With RoadV1 as the road, this and getPhase are derived from the road's status letter.
        return roadSection.getRoad().getTrafficType();
    }

    @Override
    public Phase getPhase() {
        return roadSection.getRoad().getPhase();
    }

    /**
     * Lists every field except municipality, so two curves that differ only in municipality print
     * alike but are not equal.
     */
    @Override
    public String toString() {
        return "Curve{" +
                "roadSection=" + roadSection +
                ", fromMeter=" + fromMeter +
                ", toMeter=" + toMeter +
                ", mapBox=" + mapBox +
                ", points=" + points +
                ", streetName='" + streetName + '\'' +
                '}';
    }

    /**
     * Doubles are compared with Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
     * unlike with ==.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CurveV1 curve = (CurveV1) o;

        //noinspection SimplifiableIfStatement
        if (Double.compare(curve.fromMeter, fromMeter) != 0) return false;
        if (municipality != curve.municipality) return false;
        if (Double.compare(curve.toMeter, toMeter) != 0) return false;
        if (mapBox != null ? !mapBox.equals(curve.mapBox) : curve.mapBox != null) return false;
        if (points != null ? !points.equals(curve.points) : curve.points != null) return false;
        if (roadSection != null ? !roadSection.equals(curve.roadSection) : curve.roadSection != null) return false;
        //noinspection RedundantIfStatement
        if (streetName != null ? !streetName.equals(curve.streetName) : curve.streetName != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = roadSection != null ? roadSection.hashCode() : 0;
        // A meter value of -0.0 compares equal to +0.0 here and hashes to 0; the high and low 32
        // bits are folded together with XOR, as Double.hashCode does.
        temp = fromMeter != +0.0d ? Double.doubleToLongBits(fromMeter) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = toMeter != +0.0d ? Double.doubleToLongBits(toMeter) : 0L;
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (mapBox != null ? mapBox.hashCode() : 0);
        result = 31 * result + (points != null ? points.hashCode() : 0);
        result = 31 * result + (streetName != null ? streetName.hashCode() : 0);
        result = 31 * result + municipality;
        return result;
    }
}
