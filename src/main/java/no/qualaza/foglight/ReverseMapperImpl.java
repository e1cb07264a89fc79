/*
 * Turns a road reference, which is a road section plus a meter, into a coordinate position. It
 * asks the manager's DAO for the area holding the reference. It then picks the curve in that area
 * whose section matches and whose meter range contains the reference. Finally it finds the two
 * mapped points on that curve that bracket the meter and interpolates easting, northing and
 * altitude linearly between them. If any step finds nothing, the result is null.
 */
package no.qualaza.foglight;

import java.io.IOException;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.EuclideanVector;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadSection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ReverseMapperImpl implements ReverseMapper {

    private static final Logger log = LoggerFactory.getLogger(ReverseMapperImpl.class);

    private final ResourceManager manager;

    ReverseMapperImpl(ResourceManager manager) {
        this.manager = manager;
    }

    @Override
    public Position map(RoadRef roadRef) throws IOException {
        Area area = manager.getDao().getAreaForRoadRef(roadRef);
        if (area == null) {
            return null;
        }
        Curve curve = findCurve(area, roadRef);
        if (curve == null) {
            return null;
        }
        return map(curve, roadRef);
    }

    Position map(Curve curve, RoadRef roadRef) {
        // Shifts the road meter onto the curve's own scale so it can be compared with the points'
        // offsets. For example, a reference at 150 on a curve starting at 100 gives 50.
        double meterOnCurve = roadRef.getMeter() - curve.getFromMeter();
        MappedPoint prev = null;
        // Assumes points are ordered by offset. The first bracketing pair wins, so a meter exactly
        // on a point uses the segment ending there. Fewer than two points, or a meter outside
        // every pair, yields null.
        for (MappedPoint p : curve.getPoints()) {
            if (prev != null 
                    && prev.getMeterValueFromStartOfCurve() <= meterOnCurve
                    && p.getMeterValueFromStartOfCurve() >= meterOnCurve) {
                return map(curve, prev, p, roadRef.getMeter());
            }
            prev = p;
        }
        return null;
    }

    Position map(Curve curve, MappedPoint prev, MappedPoint p, double meterFromStartOfRoadSection) {
        EuclideanVector v = new EuclideanVector(p.getEasting() - prev.getEasting(), p.getNorthing() - prev.getNorthing());
        // The road's meters between the two points, which a bend makes longer than the straight
        // line between them.
        double meters = p.getMeterValueFromStartOfCurve() - prev.getMeterValueFromStartOfCurve();
        // Prev's position on the road section's meter scale: the curve start plus prev's offset.
        double meterFromStop = curve.getFromMeter() + prev.getMeterValueFromStartOfCurve();
        // With a reference at 150 and 20 meters between the points, scalar = (150 - 140) / 20 =
        // 0.5, halfway along the segment. Two points at the same meter give prev's position.
        double scalar = meters > 0 ? (meterFromStartOfRoadSection - meterFromStop) / meters : 0;
        double easting = prev.getEasting() + scalar * v.getX();
        double northing = prev.getNorthing() + scalar * v.getY();
        double altitude = prev.getAltitude() + scalar * (p.getAltitude() - prev.getAltitude());
        return new Position(easting, northing, altitude);
    }

    /**
     * Returns the first curve in the area's order that matches the section and contains the meter,
     * with both ends inclusive. At a meter shared by two curves, the one listed first wins.
     */
    private Curve findCurve(Area area, RoadRef roadRef) {
        double meter = roadRef.getMeter();
        for (Curve curve : area.getCurves()) {
            if (roadSectionsAreEqual(curve.getRoadSection(), roadRef.getRoadSection())
                    && meter >= curve.getFromMeter() 
                    && meter <= curve.getToMeter()) {
                return curve;
            }
        }
        log.info("Unable to find curve for {} in area {}", roadRef, area.getId());
        return null;
    }

    private boolean roadSectionsAreEqual(RoadSection a, RoadSection b) {
        // Depends on RoadSection.equals and calls it on the curve's section, so that section must
        // not be null.
        return a.equals(b);
    }

}
