/*
 * Assembles the predictor-based mapping pipeline from a ResourceManager: an online grid, a
 * prediction engine, and a fuzzy-logic plus curve map matcher joined in a PredictorMapper. It
 * exposes the matcher, mapper and grid so that a caller can pair them, for example in a
 * LighthouseTracker.
 */
package no.qualaza.foglight;

import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.grid.OnlineGrid;
import no.qualaza.foglight.mapmatching.CurveMatcherImpl;
import no.qualaza.foglight.mapmatching.FuzzyLogicMma;
import no.qualaza.foglight.mapmatching.MapMatcherImpl;
import no.qualaza.foglight.prediction.PredictionEngineImpl;
import no.qualaza.foglight.prediction.PredictorImpl;

/**
 * Create Mapper the Lighthouse way.
 * 
 */
class LighthouseMapperContainer {

    private final Mapper mapper;
    private final MapMatcherImpl mapMatcher;
    private final OnlineGrid grid;
    
    public LighthouseMapperContainer(ResourceManager rm) {
        // The cast requires an online dao; a manager in offline mode makes it throw
        // ClassCastException.
        OnlineDao dao = (OnlineDao)rm.getDao();
        grid = new OnlineGrid(dao);
        PredictorImpl predictor = new PredictorImpl(dao);
        PredictionEngineImpl pe = new PredictionEngineImpl(dao, predictor);
        FuzzyLogicMma mma = new FuzzyLogicMma();
        CurveMatcherImpl cmi = new CurveMatcherImpl();
        mapMatcher = new MapMatcherImpl(mma, cmi);
        // The mapper holds this same matcher instance, so range or filter changes made through
        // getMapMatcher affect its mapping.
        mapper = new PredictorMapper(grid, pe, rm.getDrivingState(), mapMatcher);
    }

    public MapMatcherImpl getMapMatcher() {
        return mapMatcher;
    }

    public Mapper getMapper() {
        return mapper;
    }
    
    public OnlineGrid getGrid() {
        return grid;
    }
    
    
}
