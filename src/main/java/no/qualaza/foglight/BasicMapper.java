/*
 * Maps a position to a road reference without prediction. It updates the driving state, centres
 * the grid on the point, runs the matcher over the grid's areas, and picks the preferred or the
 * first candidate. It writes that choice back into the driving state and keeps the candidate list
 * for getLastCandidates.
 */
package no.qualaza.foglight;

import java.util.List;

import no.qualaza.foglight.domain.Area;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.grid.Grid;
import no.qualaza.foglight.mapmatching.MapMatcher;
import no.qualaza.foglight.mapmatching.MappedRoadRef;
import no.qualaza.foglight.tracking.DrivingState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class BasicMapper implements Mapper {

    private static final Logger LOG = LoggerFactory.getLogger(BasicMapper.class);
    private final Grid grid;
    private final DrivingState state;
    private final MapMatcher mm;
    private Road preferredRoad;
    private List<MappedRoadRef> candidates;

    public BasicMapper(Grid grid, DrivingState state, MapMatcher mm) {
        this.grid = grid;
        this.state = state;
        this.mm = mm;
    }

    @Override
    public MappedRoadRef map(Position point) {
        // The state is updated before matching because mm.map reads it.
        state.update(point);
        grid.centerOnPosition(point);
        List<Area>areas = grid.getAreas();
        MappedRoadRef result = null;
        // A null or empty area list clears the candidates to null and leaves the result null.
        if (areas != null && areas.size() > 0) {
            candidates = mm.map(grid.getAreas(), state);            
            if (candidates != null && !candidates.isEmpty()) {
                result = MapperUtil.getPreferredOrNearestRoad(candidates, preferredRoad);
            }
        } else {
            candidates = null;
        }
        // Runs even when no road was found, so the state then holds a null current road reference.
        state.updateCurrentRoadRef(result);
        return result;
    }

    @Override
    public List<MappedRoadRef> getLastCandidates() {
        return candidates;
    }

    @Override
    public void setPreferredRoad(Road roadId) {
        this.preferredRoad = roadId;
    }

}
