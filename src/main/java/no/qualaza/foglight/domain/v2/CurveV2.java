/*
 * Holds one stretch of road geometry: the mapped points between two meter positions on a road
 * section, with its street name, map box and municipality. Category, traffic type and phase are
 * not stored. They are read through the section and its road on each call, so a curve reports
 * whatever the RoadSectionV2 it was built with reports. The points list is kept as the reference
 * passed in.
 */
package no.qualaza.foglight.domain.v2;

import java.util.List;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.MapBox;
import no.qualaza.foglight.domain.MappedPoint;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.TrafficType;

public class CurveV2 implements Curve {
    private final List<MappedPoint> points;
    private final double fromMeter;
    private final double toMeter;
    private final String streetName;
    private final MapBox mapBox;
    private final int municipality;
    private final RoadSectionV2 roadSection;

    public CurveV2(List<MappedPoint> points, double fromMeter, double toMeter, String streetName, MapBox mapBox, int municipality, RoadSectionV2 roadSection) {
        this.points = points;
        this.fromMeter = fromMeter;
        this.toMeter = toMeter;
        this.streetName = streetName;
        this.mapBox = mapBox;
        this.municipality = municipality;
        this.roadSection = roadSection;
    }

    @Override
    public RoadSectionV2 getRoadSection() {
        return roadSection;
    }

    @Override
    public double getFromMeter() {
        return fromMeter;
    }

    @Override
    public double getToMeter() {
        return toMeter;
    }

    @Override
    public List<MappedPoint> getPoints() {
        return points;
    }

    @Override
    public String getStreetName() {
        return streetName;
    }

    @Override
    public MapBox getMapBox() {
        return mapBox;
    }

    @Override
    public int getMunicipality() {
        return municipality;
    }

    @Override
    public RoadCategory getCategory() {
        // Delegates instead of caching, so curves that share a section always agree on category.
        return getRoadSection().getCategory();
    }

    @Override
    public TrafficType getTrafficType() {
        return getRoadSection().getRoad().getTrafficType();
    }

    @Override
    public Phase getPhase() {
        return getRoadSection().getRoad().getPhase();
    }

    @Override
    public String toString() {
        // Meters are rounded to whole numbers, so a curve from 12.6 to 140.4 prints its section
        // text followed by M13-140.
        return String.format("%s M%d-%d", roadSection, Math.round(fromMeter), Math.round(toMeter));
    }
}
