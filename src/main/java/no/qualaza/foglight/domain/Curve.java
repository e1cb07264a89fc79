/*
 * Read-only contract for a map curve: its points and bounding box plus road, traffic, phase,
 * category, municipality and street data.
 */
package no.qualaza.foglight.domain;

import java.util.List;

/**
 *
 * Represents a curve on a map.
 */
public interface Curve {
    List<MappedPoint> getPoints();

    MapBox getMapBox();

    TrafficType getTrafficType();

    Phase getPhase();

    RoadSection getRoadSection();

    double getFromMeter();

    double getToMeter();

    RoadCategory getCategory();

    int getMunicipality();

    String getStreetName();
}
