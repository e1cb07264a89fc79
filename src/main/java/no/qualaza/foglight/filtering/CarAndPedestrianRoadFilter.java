/*
 * Accepts a curve only when its category and phase are in configured sets and its traffic type
 * matches an enabled kind. By default it passes motorized traffic on existing E, R, F and K roads
 * and rejects pedestrian roads. The setters and include methods change the filter in place, so
 * later isIncluded calls see the new settings.
 */
package no.qualaza.foglight.filtering;

import java.util.EnumSet;

import no.qualaza.foglight.domain.Curve;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.TrafficType;

public class CarAndPedestrianRoadFilter implements Filter {

    private boolean includeCarRoads = true;
    private boolean includePedestrianRoads = false;
    private EnumSet<RoadCategory> categories = EnumSet.of(RoadCategory.E, RoadCategory.R, RoadCategory.F, RoadCategory.K);
    private EnumSet<Phase> phases = EnumSet.of(Phase.EXISTING);

    @Override
    public boolean isIncluded(Curve curve) {
        return isMatchingRoadAttributes(curve) && isMatchingTrafficType(curve);
    }

    private boolean isMatchingRoadAttributes(Curve curve) {
        return categories.contains(curve.getCategory()) && phases.contains(curve.getPhase());
    }

    private boolean isMatchingTrafficType(Curve curve) {
        TrafficType type = curve.getTrafficType();
        // Traffic types other than MOTORIZED and PEDESTRIAN never pass, and with both flags off no
        // curve passes.
        return (includeCarRoads && type == TrafficType.MOTORIZED)
                || (includePedestrianRoads && type == TrafficType.PEDESTRIAN);
    }

    public boolean includeCarRoads() {
        return includeCarRoads;
    }

    public void setIncludeCarRoads(boolean includeCarRoads) {
        this.includeCarRoads = includeCarRoads;
    }

    public boolean includePedestrianRoads() {
        return includePedestrianRoads;
    }

    public void setIncludePedestrianRoads(boolean includePedestrianRoads) {
        this.includePedestrianRoads = includePedestrianRoads;
    }

    public EnumSet<RoadCategory> getIncludedCategories() {
        return categories;
    }

    /**
     * The set is stored, not copied, so a later includeCategory call also changes the caller's
     * set. The getters likewise hand out the live sets.
     */
    public void setIncludedCategories(EnumSet<RoadCategory> categories) {
        this.categories = categories;
    }

    public EnumSet<Phase> getIncludedPhases() {
        return phases;
    }

    public void setIncludedPhases(EnumSet<Phase> phases) {
        this.phases = phases;
    }

    /**
     * Adding a category that is already present, or removing one that is absent, leaves the set
     * unchanged.
     */
    public void includeCategory(RoadCategory category, boolean include) {
        if (include) {
            categories.add(category);
        } else {
            categories.remove(category);
        }
    }

    public void includePhase(Phase phase, boolean include) {
        if (include) {
            phases.add(phase);
        } else {
            phases.remove(phase);
        }
    }
}
