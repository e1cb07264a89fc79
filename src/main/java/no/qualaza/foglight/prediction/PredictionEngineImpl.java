/*
 * On each driving state, asks the Predictor which area ids matter for the current mapped position
 * and has the online DAO refresh them. A refresh failure is logged and not rethrown, so an
 * IOException from the DAO does not reach the caller.
 */
package no.qualaza.foglight.prediction;

import java.io.IOException;
import java.util.List;

import no.qualaza.foglight.data.OnlineDao;
import no.qualaza.foglight.tracking.DrivingState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PredictionEngineImpl implements PredictionEngine {
    private static final Logger log = LoggerFactory.getLogger(PredictionEngineImpl.class);
    private final OnlineDao dao;
    private final Predictor predictor;

    public PredictionEngineImpl(OnlineDao dao, Predictor predictor){
        // Both collaborators are checked here, so update can use them without null checks.
        if( dao == null ) throw new IllegalArgumentException("dao is null");
        if( predictor == null ) throw new IllegalArgumentException("predictor is null");
        this.dao = dao;
        this.predictor = predictor;
    }

    @Override
    public void update(DrivingState state) {
        if( state == null ) throw new IllegalArgumentException("state is null");
        List<Integer> areas = predictor.getInterestingAreas(state.getCurrentMappedPosition());
        // A null or empty result skips the DAO call entirely.
        if( areas != null && areas.size() > 0 ){
            try {
                dao.refreshAreas(areas);
            } catch (IOException e){
                log.error("Failed to refresh areas", e);
            }
        }
    }
}
