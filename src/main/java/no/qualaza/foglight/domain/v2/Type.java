/*
 * Classifies where a road section lies: on the main road, in an intersection or in a side area.
 * For the last two it also carries a reference to the main road. Letter codes S, K and A convert
 * to these kinds through mapFromString and back through getRoadRefTypeString. The reference is
 * normalised on construction, so equals and hashCode compare it without regard to case or spaces.
 */
package no.qualaza.foglight.domain.v2;

@SuppressWarnings("EqualsReplaceableByObjectsCall")
public class Type {

    public enum RoadRefType {
        MAIN_ROAD,
        INTERSECTION,
        SIDE_AREA;
        /**
         * Indexes values() by position, so the constant order above fixes the mapping: 0 to
         * MAIN_ROAD, 1 to INTERSECTION, 2 to SIDE_AREA.
         */
        private static RoadRefType mapFromInt(int i) {return RoadRefType.values()[i];}
        public static RoadRefType mapFromString(String s) {
            switch (s) {
                case "S":
                    return RoadRefType.mapFromInt(0);
                case "K":
                    return RoadRefType.mapFromInt(1);
                case "A":
                    return RoadRefType.mapFromInt(2);
                // Any other code yields null rather than an exception.
                default:
                    return null;
            }
        }

    }

    private final RoadRefType roadRefType;
    private final String roadRefOnMainRoad;

    public Type(RoadRefType roadRefType, String roadRefOnMainRoad) {
        this.roadRefType = roadRefType;
        this.roadRefOnMainRoad = standardize(roadRefOnMainRoad);
    }

    private String standardize(String path) {
        if (path == null)
            return null;
        // Upper-cases the reference and removes its spaces, so "k 12" and "K12" become the same
        // reference.
        return path.toUpperCase().replaceAll(" ", "");
    }

    public RoadRefType getRoadRefType() {
        return roadRefType;
    }

    public String getRoadRefTypeString() {

        switch (roadRefType) {
            case INTERSECTION:
                return "K";
            case MAIN_ROAD:
                return "S";
            case SIDE_AREA:
                return "A";
        }
        return null;
    }

    public String getRoadRefOnMainRoad() {
        return roadRefOnMainRoad;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Type type = (Type) o;
        return roadRefType == type.roadRefType &&
                (roadRefOnMainRoad != null ? roadRefOnMainRoad.equals(type.getRoadRefOnMainRoad()) : type.getRoadRefOnMainRoad() == null);
    }

    @Override
    public int hashCode() {
        return (roadRefType != null ? roadRefType.hashCode() : 0) * 31 + (roadRefOnMainRoad != null ? roadRefOnMainRoad.hashCode() : 0);
    }
}
