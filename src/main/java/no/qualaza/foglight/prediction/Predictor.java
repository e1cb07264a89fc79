package no.qualaza.foglight.prediction;

import java.util.List;

import no.qualaza.foglight.domain.MappedPosition;

public interface Predictor {
    /**
     * Returns ids of areas worth refreshing near the given position.
     */
    public List<Integer> getInterestingAreas(MappedPosition p);
}
