/*
 * Maps a position to a road reference and feeds the prediction engine. The steps for each call run
 * in a fixed order: the state takes the position, the grid recentres, the matcher runs over the
 * grid's areas, and the preferred or first candidate is chosen. The state then records that
 * reference, and only then is the engine updated from the state. The candidate list is kept for
 * getLastCandidates and is null when the grid had no areas.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.grid.Grid;
import no.qualaza.foglight.mapmatching.MapMatcher;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.prediction.PredictionEngine;
import no.qualaza.foglight.tracking.DrivingState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map GPS Positions to RoadRefs with prediction.
 * 
 */
class PredictorMapper implements Mapper {

    private static final Logger LOG = LoggerFactory.getLogger(PredictorMapper.class);
    private final Grid grid;
    private final DrivingState state;
    private final MapMatcher mm;
    private final PredictionEngine pe;
    private List<MappedRoadRef> candidates;
    private Road preferredRoad;

    public PredictorMapper(Grid grid, PredictionEngine pe, DrivingState state, MapMatcher mm) {
        this.grid = grid;
        this.pe = pe;
        this.state = state;
        this.mm = mm;
    }

    @Override
    public MappedRoadRef map(Position point) {
        state.update(point);
        grid.centerOnPosition(point);
        List<Area>areas = grid.getAreas();
        // There is no null check here, so the grid must return a list, which may be empty.
        int numAreas = areas.size();
        MappedRoadRef result = null;
        if (numAreas != 0) {
            candidates = mm.map(areas, state);
            if (candidates != null && !candidates.isEmpty()) {
                result = MapperUtil.getPreferredOrNearestRoad(candidates, preferredRoad);
            }
        } else {
            // With no areas, the previous call's candidates are discarded.
            candidates = null;
        }
        // Also runs with a null result, so the state records that no road matched.
        state.updateCurrentRoadRef(result);
        // Runs after the state holds the new reference so that the engine sees it, and runs on
        // every call, including calls with no match.
        pe.update(state);
        return result;
    }

    @Override
    public List<MappedRoadRef> getLastCandidates() {
        return candidates;
    }

    @Override
    public void setPreferredRoad(Road preferredRoad) {
        this.preferredRoad = preferredRoad;
    }

}
