/*
 * Maps stored road-net setting strings to constants; fromString matches names ignoring case and
 * returns UNKNOWN otherwise, so null or unknown input never throws.
 */
package no.qualaza.android.vegviseren;

public enum RoadNetType {
    NEW_SYSTEM_LONG("new_system_long"),
    NEW_SYSTEM_SHORT("new_system_short"),
    OLD_SYSTEM("old_system"),
    UNKNOWN("unknown");

    private final String name;

    RoadNetType(String name) {
        this.name = name;
    }

    public static RoadNetType fromString(String roadNetType) {
        for (RoadNetType type : RoadNetType.values()) {
            if (type.getName().equalsIgnoreCase(roadNetType)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public String getName() {
        return this.name;
    }
}
