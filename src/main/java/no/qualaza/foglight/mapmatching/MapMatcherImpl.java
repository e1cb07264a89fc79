/*
 * Turns a driving position into ranked road references. map collects the curves of areas whose
 * bounding box meets a box around the position and optionally passes them through the filter. The
 * curve matcher then narrows them to those within range, the matching algorithm weights each one,
 * and WeightedCurveComparator sorts them. Each sorted curve becomes a MappedRoadRef. The same
 * range sizes both the box and the curve matcher's cutoff, so setRange affects both stages.
 */
package no.qualaza.foglight.mapmatching;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.TravelDirection;
import no.qualaza.foglight.filtering.Filter;
import no.qualaza.foglight.tracking.PremappedDrivingState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapMatcherImpl implements MapMatcher {

    private static final Logger log = LoggerFactory.getLogger(MapMatcher.class);

    private double range;
    private final MapMatchingAlgorithm mma;
    private final CurveMatcher cm;
    private Filter filter;

    public MapMatcherImpl(MapMatchingAlgorithm mma, CurveMatcher cm) {

        // The default range is 20, in the metres the curve matcher works with.
        this.range = 20;
        this.mma = mma;
        this.cm = cm;
    }

    
    @Override
    public List<MappedRoadRef> map(List<Area> areas, PremappedDrivingState data) {
        
        List<Curve> candidateCurves = getCandidateCurves(data.getCurrentPosition(), areas);

        List<MappedCurve> curves = cm.getCurvesInRange(data.getCurrentPosition(), range, candidateCurves);

        List<WeightedCurve> wcs = new ArrayList<WeightedCurve>(curves.size());

        for (MappedCurve mc : curves)
        {
            wcs.add(mma.calculateWeight(mc, data));
        }

        // The returned list keeps this sorted order, with one MappedRoadRef per curve within
        // range.
        Collections.sort(wcs, new WeightedCurveComparator());

        List<MappedRoadRef> res = new ArrayList<MappedRoadRef>();

        for (WeightedCurve wc : wcs)
        {
            res.add(buildRoadRef(wc, data));
        }

        return res;
    }


    private MappedRoadRef buildRoadRef(WeightedCurve wc, PremappedDrivingState pds) {
        // The road metre is the from point's metre value within its curve, plus the distance along
        // the segment, plus the curve's starting metre, floored: 250 + 12.7 + 1000 = 1262.7 gives
        // 1262.
        double distance = (int) Math.floor(wc.getSegment().getFrom().getMeterValueFromStartOfCurve() + wc.getDistanceFromStartOfSegment() + wc.getFromMeter());
        RoadRef roadRef = new RoadRef(wc.getRoadSection(), distance);
        
        // Direction is judged against the previous road reference held in the driving state.
        TravelDirection td = roadRef.getDirection(pds.getPreviousRoadRef());
        
        MappedRoadRef mappedRef = new MappedRoadRef(roadRef, td, wc, pds.getCurrentPosition());
        
        return mappedRef;
    }


    private List<Curve> getCandidateCurves(Position p, List<Area> areas) {

        MapBox mb = MapBox.createMapBoxFromPosition(p, range);

        List<Curve> candidateCurves = new ArrayList<Curve>();

        // Without a filter, every curve of each intersecting area becomes a candidate.
        if (filter == null) {
            for (Area a : areas) {

                if (a.getMapBox().intersectsWith(mb)) {
                    for (Curve c2 : a.getCurves()) {
                        candidateCurves.add(c2);
                    }
                }
            }
        } else {

            // Rejected curves are only counted, and the count is logged at debug level when it is
            // nonzero.
            int filteredCount = 0;

            for (Area a : areas) {
                
                if (a.getMapBox().intersectsWith(mb)) {
                    for (Curve c3 : a.getCurves()) {

                        if (filter.isIncluded(c3)) {
                            candidateCurves.add(c3);
                        } else {
                            filteredCount++;
                        }
                    }
                }
            }

            if (filteredCount>0) {
                log.debug("Filtered {} curves", filteredCount);
            }
        }

        return candidateCurves;
    }

    @Override
    public double getRange() {
        return range;
    }

    @Override
    public void setRange(double r) {
        range = r;
    }

    public Filter getFilter() {
        return filter;
    }

    @Override
    public void setFilter(Filter f) {
        filter = f;
    }
}
