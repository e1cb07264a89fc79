/*
 * Matches a position to road references on the given map data. It first collects curves from areas
 * whose box intersects a box of `range` around the position, and skips any curve the filter
 * rejects. The CurveMatcher then keeps the curves in range, and these are ranked nearest first and
 * turned into MappedRoadRefs. The same `range` value sets both the area box and the curve-range
 * query, so setRange changes both on the next call.
 */
package no.qualaza.foglight.mapmatching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.TravelDirection;
import no.qualaza.foglight.filtering.Filter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

 /**
  * Map matches a position to given map data.
  */
public class SimpleMapMatcher{
    private static final Logger log = LoggerFactory.getLogger(SimpleMapMatcher.class);
    private Filter filter;
    /**
     * Search radius used for the area box and for the curve matcher; defaults to 20.
     */
    private double range = 20;
    private final CurveMatcher cm;

    public SimpleMapMatcher(CurveMatcher cm) {
        this.cm = cm;
    }

    public List<MappedRoadRef> map(List<Area> areas, Position position){
        List<Curve> candidateCurves = getCandidateCurves(position, areas);
        // Only curves from intersecting areas reach the curve matcher, so curves in areas outside
        // the box are never considered.
        List<MappedCurve> mappedCurves = cm.getCurvesInRange(position, range, candidateCurves);

        List<WeightedCurve> weightedCurves = new ArrayList<WeightedCurve>(mappedCurves.size());
        for (MappedCurve mc: mappedCurves){
            // The weight is the negated distance, so closer curves get larger weights; distances 3
            // and 8 give weights -3 and -8.
            WeightedCurve wc = new WeightedCurve(mc, -1 * mc.getDistanceFromPosition());
            weightedCurves.add(wc);
        }
        // The comparator sorts by descending weight, so with weights -3 and -8 the curve at
        // distance 3 comes first; Collections.sort is stable, so equal distances keep the
        // matcher's order.
        Collections.sort(weightedCurves, new WeightedCurveComparator());

        List<MappedRoadRef> matches = new ArrayList<MappedRoadRef>();
        for (WeightedCurve wc: weightedCurves){
            MappedRoadRef rr = buildRoadRef(wc, position);
            matches.add(rr);
        }
        return matches;
    }

    private MappedRoadRef buildRoadRef(WeightedCurve wc, Position position){
        // Road meter is the segment start's meter on the curve, plus the offset into the segment,
        // plus the curve's fromMeter, floored. For example, 120 + 4.7 + 1000 = 1124.7 becomes
        // 1124.
        double meter = wc.getSegment().getFrom().getMeterValueFromStartOfCurve();
        meter += wc.getDistanceFromStartOfSegment();
        meter += wc.getFromMeter();
        meter = Math.floor(meter);
        // The value is already floored, so the int cast only narrows it and does not change the
        // meter.
        RoadRef r =  new RoadRef(wc.getRoadSection(), (int) meter);
        // Direction is not worked out here; every result carries TravelDirection.None.
        TravelDirection direction = TravelDirection.None;

        return new MappedRoadRef(r, direction, wc, position);
    }

    private List<Curve> getCandidateCurves(Position p, List<Area> areas){
        MapBox mb = MapBox.createMapBoxFromPosition(p, range);
        List<Curve> candidateCurves = new ArrayList<Curve>();
        // With no filter set, every curve of each intersecting area is taken; a curve listed in
        // two intersecting areas is added twice.
        if(filter == null){
            for (Area area:areas){
                if(area.getMapBox().intersectsWith(mb)){
                    for (Curve curve: area.getCurves()){
                        candidateCurves.add(curve);
                    }
                }
            }
        } else {
            // Counts rejected curves only so the debug line can report them; nothing is logged
            // when none were rejected.
            int filteredCount = 0;
            for (Area area:areas){
                if(area.getMapBox().intersectsWith(mb)){
                    for (Curve curve: area.getCurves()){
                        if(filter.isIncluded(curve)) {
                            candidateCurves.add(curve);
                        } else {
                            filteredCount++;
                        }
                    }
                }
            }

            if( filteredCount > 0 ){
                log.debug("Filtered {} curves", filteredCount);
            }
        }
        return candidateCurves;
    }

    public double getRange() {
        return range;
    }

    /**
     * Takes effect on the next map call, for both the area box and the curve range.
     */
    public void setRange(double range) {
        this.range = range;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
