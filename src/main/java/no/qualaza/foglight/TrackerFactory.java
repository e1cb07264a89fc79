/*
 * Builds a Tracker from a ResourceManager, choosing offline or online wiring by the
 * NETWORK_OFFLINE config flag. Both paths create one map matcher from a fuzzy-logic matcher and a
 * curve matcher. They hand that same instance to both the mapper and the LighthouseTracker. The
 * online path adds an online grid and a prediction engine built on the DAO. The offline path uses
 * a basic grid with no prediction.
 */
package no.qualaza.foglight;

import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.grid.BasicGrid;
import no.qualaza.foglight.grid.OnlineGrid;
import no.qualaza.foglight.mapmatching.CurveMatcherImpl;
import no.qualaza.foglight.mapmatching.FuzzyLogicMma;
import no.qualaza.foglight.mapmatching.MapMatcher;
import no.qualaza.foglight.mapmatching.MapMatcherImpl;
import no.qualaza.foglight.prediction.PredictionEngineImpl;
import no.qualaza.foglight.prediction.PredictorImpl;
import no.qualaza.foglight.tracking.DrivingState;

public final class TrackerFactory {
    
    private TrackerFactory() {}
    
    public static Tracker create(ResourceManager manager) {
        if (manager.getConfig().getBoolean(Config.NETWORK_OFFLINE)) {
            // A new matcher is built on each call, so trackers never share matcher state.
            return createOfflineTracker(manager, createMapMatcher());
        } else {
            return createOnlineTracker(manager, createMapMatcher());
        }
    }

    protected static MapMatcher createMapMatcher() {
        FuzzyLogicMma mma = new FuzzyLogicMma();
        CurveMatcherImpl curveMatcher = new CurveMatcherImpl();
        return new MapMatcherImpl(mma, curveMatcher);
    }

    protected static Tracker createOnlineTracker(ResourceManager manager, MapMatcher mapMatcher) {
        // When the network is not offline, the manager's DAO must be an OnlineDao, or this cast
        // throws ClassCastException.
        OnlineDao daoImpl = (OnlineDao) manager.getDao();
        OnlineGrid grid = new OnlineGrid(daoImpl);
        PredictorImpl predictor = new PredictorImpl(daoImpl);
        PredictionEngineImpl predictionEngine = new PredictionEngineImpl(daoImpl, predictor);
        PredictorMapper mapper = new PredictorMapper(grid, predictionEngine, manager.getDrivingState(), mapMatcher);
        return new LighthouseTracker(mapMatcher, mapper);
    }

    private static Tracker createOfflineTracker(ResourceManager manager, MapMatcher mapMatcher) {
        BasicGrid grid = new BasicGrid(manager.getDao());
        DrivingState drivingState = manager.getDrivingState();
        BasicMapper mapper = new BasicMapper(grid, drivingState, mapMatcher);
        return new LighthouseTracker(mapMatcher, mapper);
    }
    
}
