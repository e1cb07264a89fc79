package no.qualaza.foglight.mapmatching;

import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.Position;

/**
 * Finds closes point to a position on a list of curve. Calculates along, across
 * and altitude coordinates for the point.
 */
public interface CurveMatcher
{
    /**
     * Finds closes point to a position on a list of curves. Calculates along,
     * across and altitude coordinates for the point and creates a mapped
     * curve for the position.
     *
     * @param position position to find closes point for
     * @param range range (distance) in metres
     * @param curves list of curves
     * @return list of <code>MappedCurve</code>s, one for each curve in the
     *         input list that lies within range
     */
    List<MappedCurve> getCurvesInRange( Position position, double range, List<Curve> curves );
}
