/*
 * Projects a position onto each candidate curve's polyline and keeps the curves whose nearest
 * point lies within range. For each curve it walks consecutive point pairs and finds the closest
 * point on each segment. It remembers the nearest one, with its distance along that segment, an
 * interpolated altitude and the two bounding points. The working vectors held in fields are
 * overwritten on every call, so one instance must not serve concurrent calls.
 */
package no.qualaza.foglight.mapmatching;

import java.util.ArrayList;
import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.EuclideanVector;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Segment;

public class CurveMatcherImpl implements CurveMatcher
{
    /**
     * Preallocated working vectors, reused for every segment so the per-point loop creates no
     * vector objects.
     */
    private final EuclideanVector mSegmentStart;
    private final EuclideanVector mSegmentEnd;
    private final EuclideanVector mPosition;
    private final EuclideanVector mClosestPoint;
    private final EuclideanVector mPositionToClosest;
    private final EuclideanVector mStartToClostest;
    private final EuclideanVector mSegment;

    public CurveMatcherImpl()
    {
        mSegmentStart = new EuclideanVector( 0, 0 );
        mSegmentEnd = new EuclideanVector( 0, 0 );
        mPosition = new EuclideanVector( 0, 0 );
        mClosestPoint = new EuclideanVector( 0, 0 );
        mPositionToClosest = new EuclideanVector( 0, 0 );
        mStartToClostest = new EuclideanVector( 0, 0 );
        mSegment = new EuclideanVector( 0, 0 );
    }



    /**
     * Calculate closest points to a given position on road curves within
     * specified range (distance).
     * 
     * @param position
     * @param range put a filter on the curves; only return curves within
     *            range metres from the position
     * @param curves
     * @return the mapped curves within range
     */
    @Override
    public List<MappedCurve> getCurvesInRange( Position position, double range, List<Curve> curves )
    {

        EuclideanVector segmentStart = mSegmentStart;
        EuclideanVector segmentEnd = mSegmentEnd;
        EuclideanVector pos = mPosition;
        EuclideanVector closestPoint = mClosestPoint;
        EuclideanVector positionToClostest = mPositionToClosest;
        EuclideanVector startToClostest = mStartToClostest;
        EuclideanVector segmentDirection = mSegment;

        List<MappedCurve> result = new ArrayList<MappedCurve>();

        for ( Curve c : curves )
        {
            MappedPoint fromPoint = null;
            MappedPoint toPoint = null;
            // Starts at Double.MAX_VALUE so any finite distance on the first segment replaces it;
            // a curve with fewer than two points never updates it and is dropped by the range
            // check for any finite range.
            double minDist = Double.MAX_VALUE;
            double distanceAlongLine = 0;
            double closestX = 0;
            double closestY = 0;
            double altitude = 0;
            MappedPoint lastPoint = null;


            for ( MappedPoint mp : c.getPoints() )
            {
                // The first point only seeds lastPoint; segments run from each previous point to
                // the current one.
                if ( lastPoint != null )
                {
                    segmentStart.setXY( lastPoint.getEasting(), lastPoint.getNorthing() );
                    segmentEnd.setXY( mp.getEasting(), mp.getNorthing() );
                    pos.setXY( position.getEasting(), position.getNorthing() );
                    EuclideanVector.calculateClosestPoint( segmentStart, segmentEnd, pos, true, closestPoint );

                    EuclideanVector.substract( pos, closestPoint, positionToClostest );
                    double distance = positionToClostest.getMagnitude();

                    // The strict comparison keeps the earlier segment when two are equally close,
                    // such as at a shared vertex.
                    if ( distance < minDist )
                    {
                        minDist = distance;
                        closestX = closestPoint.getX();
                        closestY = closestPoint.getY();
                        EuclideanVector.substract( closestPoint, segmentStart, startToClostest );
                        distanceAlongLine = startToClostest.getMagnitude();

                        // The fraction along the segment is the start-to-closest length over the
                        // segment length: with altitudes 100 to 110 over a 50 m segment, a closest
                        // point 20 m in gives 100 + 10 × 0.4 = 104.
                        segmentDirection.setXY( mp.getEasting() - lastPoint.getEasting(), mp.getNorthing()
                                - lastPoint.getNorthing() );
                        // altitude interpolated linearly along the segment
                        altitude = lastPoint.getAltitude() + ( mp.getAltitude() - lastPoint.getAltitude() )
                                * ( startToClostest.getMagnitude() / segmentDirection.getMagnitude() );

                        fromPoint = lastPoint;
                        toPoint = mp;

                    }
                }

                lastPoint = mp;
            }

            // Strict: a curve whose nearest point lies exactly at range is excluded.
            if ( minDist < range )
            {
                // Only the nearest segment's results reach the MappedCurve, and the along-distance
                // is measured from fromPoint, not from the start of the curve.
                MappedCurve mappingCurve = new MappedCurve( c, new Position( closestX, closestY, altitude ),
                        minDist, distanceAlongLine, new Segment<MappedPoint>( fromPoint, toPoint ) );

                result.add( mappingCurve );
            }
        }
        return result;
    }

}
