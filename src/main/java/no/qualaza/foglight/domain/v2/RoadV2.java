/*
 * Describes a road by county, municipality, category, phase, traffic type and road number, with
 * Integer.MIN_VALUE standing for an absent county or municipality. E, R and F roads are treated as
 * national, so equals, hashCode, isOnSameRoad and toString all leave out county and municipality
 * for them. equals also compares phase, while isOnSameRoad does not. A planned and an existing
 * stretch of one road are therefore on the same road without being equal. getStatus maps the phase
 * to a RoadStatus constant.
 */
package no.qualaza.foglight.domain.v2;

import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.TrafficType;

@SuppressWarnings("EqualsReplaceableByObjectsCall")
public class RoadV2 implements Road {

    private final int county;
    private final int municipality;
    private final RoadCategory category;
    private final Phase phase;
    private final TrafficType trafficType;
    private final int roadNumber;

    public RoadV2(int county, int municipality, RoadCategory category, Phase phase, TrafficType trafficType, int roadNumber) {
        this.county = county;
        this.municipality = municipality;
        this.category = category;
        this.phase = phase;
        this.trafficType = trafficType;
        this.roadNumber = roadNumber;
    }

    @Override
    public TrafficType getTrafficType() {return trafficType;}

    // Integer.MIN_VALUE marks a missing county
    @Override
    public final boolean hasCounty() {
        return county != Integer.MIN_VALUE;
    }


    /**
     * Uses the same Integer.MIN_VALUE marker as hasCounty.
     */
    @Override
    public final boolean hasMunicipality() {
        return municipality != Integer.MIN_VALUE;
    }

    @Override
    public int getCounty() {
        return county;
    }

    @Override
    public int getMunicipality() {
        return municipality;
    }

    @Override
    public RoadCategory getCategory() {
        return category;
    }

    @Override
    public int getRoadNumber() {
        return roadNumber;
    }

    @Override
    public Phase getPhase() {
        return phase;
    }

    @Override
    public RoadStatus getStatus() {
        switch (phase) {
            case EXISTING:
                return RoadStatus.V;
            case UNDER_CONSTRUCTION:
                return RoadStatus.A;
            case PLANNED:
                return RoadStatus.P;
            // Phases other than the three named ones fall back to V, the same status as EXISTING.
            default:
                return RoadStatus.V;
        }
    }

    /** E, R and F roads, numbered across the country. */
    private boolean isNationalRoad() {
        return category == RoadCategory.E || category == RoadCategory.R || category == RoadCategory.F;
    }

    // E, R and F roads are identified without county and municipality
    public boolean isOnSameRoad(RoadV2 other) {
        if (isNationalRoad()) {
            return other.category == category &&
                    other.roadNumber == roadNumber &&
                    other.trafficType == trafficType;
        }
        return other.county == county &&
                other.municipality == municipality &&
                other.category == category &&
                other.roadNumber == roadNumber &&
                other.trafficType == trafficType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoadV2 that = (RoadV2) o;
        // Only this road's category decides the branch. The result stays symmetric because both
        // branches also require the categories to be equal.
        if (isNationalRoad()) {
            return roadNumber == that.roadNumber &&
                    category == that.category &&
                    trafficType == that.trafficType &&
                    phase == that.phase;
        }
        return county == that.county &&
                municipality == that.municipality &&
                roadNumber == that.roadNumber &&
                category == that.category &&
                trafficType == that.trafficType &&
                phase == that.phase;
    }

    @Override
    public int hashCode() {
        // As in equals, E, R and F roads leave county and municipality out.
        boolean national = isNationalRoad();
        // Zeroing county and municipality for national roads keeps hashCode consistent with
        // equals: an E road with the same number in two counties is equal, so it must hash alike.
        int result = national ? 0 : county;
        result = 31 * result + (national ? 0 : municipality);
        result = 31 * result + (category != null ? category.hashCode() : 0);
        result = 31 * result + (trafficType != null ? trafficType.hashCode() : 0);
        result = 31 * result + roadNumber;
        // Phase is hashed for every road, matching its place in both equals branches.
        result = 31 * result + phase.hashCode();
        return result;
    }


    @Override
    public String toString() {
        if (isNationalRoad()) {
            return String.format("%s%d", category, roadNumber);
        } else {
            // County and municipality are each padded to two digits, so county 5 and municipality
            // 12 give the prefix 0512, then a space, the category and the number.
            return String.format("%02d%02d %s%d", county, municipality, category, roadNumber);
        }
    }

}
