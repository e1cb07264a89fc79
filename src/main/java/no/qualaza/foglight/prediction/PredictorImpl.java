/*
 * Picks the ids of areas near a mapped position on its current road. It caches a subset of the
 * road's areas that lie within twice mMaxDistance of the position where the subset was built. That
 * subset is reused while the position stays on the same road and within mMaxDistance of that
 * point; otherwise the road's area list is reloaded from the Dao. Each call then keeps only the
 * subset's areas within mMaxDistance of the current position.
 */
package no.qualaza.foglight.prediction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import no.qualaza.foglight.data.Dao;
import no.qualaza.foglight.domain.AreaDescription;
import no.qualaza.foglight.domain.AreaUtils;
import no.qualaza.foglight.domain.MappedPosition;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredictorImpl implements Predictor {
    private static final Logger log = LoggerFactory.getLogger(Predictor.class);
    private Dao mDao;
    private List<AreaDescription> mSubset;
    private Position mSubsetPosition;
    private Road mSubsetRoad;
    /**
     * With the default 10000, the subset covers areas within 20000 of where it was built and is
     * rebuilt once the position has moved 10000 or more.
     */
    private double mMaxDistance = 10000;

    public PredictorImpl(Dao dao){
        mDao = dao;
    }

    @Override
    public List<Integer> getInterestingAreas(MappedPosition position) {
        if( position == null ) throw new IllegalArgumentException("position is null");
        List<Integer> areas = new ArrayList<Integer>();

        // A position without a road reference yields an empty list.
        if( position.getRoadRef() != null ){
            List<AreaDescription> list = getAreaList(position);
            // A null list, from a DAO failure or from no list for the road, also yields an empty
            // result.
            if( list != null ){
                log.debug("Looping through {} areas", list.size());
                for(AreaDescription ad: list){
                    double distance = AreaUtils.getDistanceBetweenAreas(position, ad.getId());
                    if( distance <= mMaxDistance ){
                        areas.add(ad.getId());
                    }
                }
            }
        }

        return areas;
    }

    private List<AreaDescription> getAreaList(MappedPosition position){
        RoadRef roadRef = position.getRoadRef();
        Road road = roadRef.getRoad();
        // Before any subset exists mSubsetRoad is null, so equals returns false and a fresh list
        // is loaded.
        if( road.equals(mSubsetRoad) ){
            double distance = position.calculateDistance(mSubsetPosition);
            log.debug("Moved {} since subset was created", distance);
            // Strictly less than, so moving exactly mMaxDistance forces a rebuild.
            if( distance < mMaxDistance ){
                log.debug("Subset still valid");
                return mSubset;
            }
        }
        try {
            List<AreaDescription> list = mDao.getAreaList(road);
            if( list != null ){
                log.debug("Creating subset for {}", roadRef);
                mSubset = createSubset(position, list, mMaxDistance * 2);
                mSubsetPosition = position;
                mSubsetRoad = road;
            } else {
                mSubset = null;
                mSubsetPosition = null;
                mSubsetRoad = null;
            }
            return mSubset;
        } catch (IOException e){
            log.error("Failed to get arealist from Dao", e);
            return null;
        }
    }


    private List<AreaDescription> createSubset(MappedPosition position, List<AreaDescription> source, double maxDistance){
        List<AreaDescription> subset = new ArrayList<AreaDescription>();
        for(AreaDescription ad: source){
             double distance = AreaUtils.getDistanceBetweenAreas(position, ad.getId());
            if( distance <= maxDistance ){
                subset.add(ad);
            }
        }
        return subset;
    }

    public double getMaxDistance() {
        return mMaxDistance;
    }

    /**
     * Changes both the filter radius and the reuse threshold; a subset already cached keeps the
     * radius it was built with until it is rebuilt.
     */
    public void setMaxDistance(double maxDistance) {
        this.mMaxDistance = maxDistance;
    }
}
