/*
 * Identifies a part of a RoadV2 by section, subsection and a Type, which says whether the part
 * lies on the main road, in an intersection or in a side area. It also carries a RoadType looked
 * up from a numeric code. Identity depends on the reference kind: equals and hashCode compare
 * section and subsection for main-road parts, and the main-road reference and subsection for the
 * other two kinds. The road type is never compared. withType builds a copy with another Type and
 * leaves the original unchanged, and isOnSameRoad hands the comparison to the road.
 */
package no.qualaza.foglight.domain.v2;

import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadSection;

@SuppressWarnings("EqualsReplaceableByObjectsCall")
public class RoadSectionV2 implements RoadSection {

    public enum RoadType {
        CHANNELED,
        SIMPLE,
        RAMP,
        ROUNDABOUT,
        CAR_FERRY,
        PASSENGER_FERRY,
        PEDESTRIAN_AND_CYCLING,
        CYCLING,
        PEDESTRIAN,
        WALKINGSTREET,
        SIDEWALK,
        STAIRS,
        PEDESTRIAN_CROSSING,
        SCENIC_ROUTE;
        // Road type codes start at 1
        public static RoadType mapFromInt(int i){return RoadType.values()[i-1];}

    }

    private final RoadV2 road;
    private final int section;
    private final int subsection;
    private final Type type;
    private final RoadType roadType;

    public RoadSectionV2(RoadV2 road, int section, int subsection, Type type, RoadType roadType) {
        this.road = road;
        this.section = section;
        this.subsection = subsection;
        this.type = type;
        this.roadType = roadType;
    }

    public RoadSectionV2 withType(Type type) {
        return new RoadSectionV2(road, section, subsection, type, roadType);
    }

    @Override
    public RoadV2 getRoad() {
        return road;
    }

    @Override
    public boolean isRoundabout() {
        return roadType == RoadType.ROUNDABOUT;
    }

    @Override
    public boolean isOnSameRoad(RoadSection rs) {
        // A road that is not a RoadV2 counts as a different road, so sections from different road
        // versions never match.
        if (!(rs.getRoad() instanceof RoadV2))
            return false;
        return road.isOnSameRoad((RoadV2) rs.getRoad());
    }

    @Override
    public boolean isHovedParsell() {
        // Only subsection 1 of a main-road part counts; intersection and side-area parts never do,
        // whatever their numbers.
        return subsection == 1 && type.getRoadRefType() == Type.RoadRefType.MAIN_ROAD;
    }

    @Override
    public int getSection() {
        return section;
    }

    @Override
    public RoadCategory getCategory() {
        return road.getCategory();
    }

    public int getSubsection() {
        return subsection;
    }

    public Type getType() {
        return type;
    }

    public RoadType getRoadType() {
        return roadType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RoadSectionV2 that = (RoadSectionV2) o;
        if (!road.equals(that.road)) return false;
        // Differing reference kinds end the check here, so the switch below can read the kind from
        // either side.
        if (type.getRoadRefType() != that.type.getRoadRefType()) return false;
        switch (type.getRoadRefType()) {
            case MAIN_ROAD:
                if (section != that.section || subsection != that.subsection)
                    return false;
                break;
            case INTERSECTION:
            case SIDE_AREA:
                // Intersections and side areas ignore the section number: parts with sections 2
                // and 5 but the same main-road reference and subsection are equal.
                if (!type.getRoadRefOnMainRoad().equals(that.type.getRoadRefOnMainRoad()))
                    return false;
                if (subsection != that.subsection)
                    return false;
                break;
            default:
                throw new IllegalArgumentException("Unknown roadref type " + type.getRoadRefType());
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only what equals compares: the section on a main road, the main-road reference off it,
        // and never the road type.
        int result = road.hashCode();
        result = 31 * result + (type.getRoadRefType() == Type.RoadRefType.MAIN_ROAD ? section : type.getRoadRefOnMainRoad().hashCode());
        result = 31 * result + subsection;
        result = 31 * result + type.getRoadRefType().hashCode();
        return result;
    }

    @Override
    public String toString() {
        switch (type.getRoadRefType()) {
            case MAIN_ROAD:
                // Main-road parts print S and D numbers, e.g. section 2 subsection 1 gives S2D1
                // after the road; the other kinds print their main-road reference with KD or SD
                // and the subsection.
                return String.format("%s S%dD%d", road, section, subsection);
            case INTERSECTION:
                return String.format("%s %s KD%d", road, type.getRoadRefOnMainRoad(), subsection);
            case SIDE_AREA:
                return String.format("%s %s SD%d", road, type.getRoadRefOnMainRoad(), subsection);
            default:
                return "Unknown RoadRefType";
        }
    }

}
