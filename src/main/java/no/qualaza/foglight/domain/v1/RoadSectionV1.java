/*
 * Identifies a section of a road by pairing a RoadV1 with a positive section number, and
 * classifies the section by the number range it falls in. The shorter constructors mark a missing
 * county or municipality with Integer.MIN_VALUE, the marker RoadV1 treats as not given. County,
 * municipality, category and road number are all read through the wrapped road.
 */
package no.qualaza.foglight.domain.v1;

import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadSection;
import no.qualaza.foglight.domain.RoadStatus;

/**
 * A segment/strekning describes a section on a road. A section has a section number (strekningsnummer)
 * and the road where it is located. It is advised to create all road sections that are about to be used
 * on the fly. These section can then be used to connect Road sections or detectors to a trip or positions.
 */
public class RoadSectionV1 implements RoadSection {

    /**
     * Inclusive ranges: 1–49 hovedparsell, 50–69 arm, 70–199 ramp and 400–599 roundabout; numbers
     * 200–399 and above 599 match none of the checks, e.g. section 250 returns false from all
     * four.
     */
    private static final int HP_START = 1;
    private static final int HP_END = 49;
    private static final int ARM_START = 50;
    private static final int ARM_END = 69;
    private static final int RAMP_START = 70;
    private static final int RAMP_END = 199;
    private static final int ROUNDABOUT_START = 400;
    private static final int ROUNDABOUT_END = 599;

    private final Road road;
    private final int section;

    /**
     * Shares the source's road instance; RoadV1 keeps all its fields final, so the shared road
     * cannot change underneath either section.
     */
    protected RoadSectionV1(RoadSectionV1 road) {
        this.road = road.road;
        this.section = road.section;
    }

    /**
     * The road is built first, so its own validation errors surface before the section check; a
     * section of 0 or less is then rejected.
     */
    public RoadSectionV1(RoadCategory category, RoadStatus status, int roadNumber, int section, int county, int municipality) {
        this.road = new RoadV1(category, status, roadNumber, county, municipality);
        this.section = section;

        if (section <= 0) {
            throw new IllegalArgumentException("Section must be greater than 0.");
        }
    }

    public RoadSectionV1(RoadCategory category, RoadStatus status, int roadNumber, int section, int county) {
        this(category, status, roadNumber, section, county, Integer.MIN_VALUE);
    }

    public RoadSectionV1(RoadCategory category, RoadStatus status, int roadNumber, int section) {
        this(category, status, roadNumber, section, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    @Override
    public boolean isHovedParsell() {
        return section >= HP_START && section <= HP_END;
    }

    @Override
    public boolean isRoundabout() {
        return section >= ROUNDABOUT_START && section <= ROUNDABOUT_END;
    }

    public boolean isArm() {
        return section >= ARM_START && section <= ARM_END;
    }

    public boolean isRamp() {
        return section >= RAMP_START && section <= RAMP_END;
    }

    /**
     * Road equality includes county, municipality and status, so two sections on the same numbered
     * road differ if only one has its county set.
     */
    @Override
    public boolean isOnSameRoad(RoadSection otherRoad) {
        return this.road.equals(otherRoad.getRoad());
    }

    @Override
    public Road getRoad() {
        return road;
    }

    public boolean hasCounty() {
        return this.road.hasCounty();
    }

    public boolean hasMunicipality() {
        return this.road.hasMunicipality();
    }

    public int getCounty() {
        return this.road.getCounty();
    }

    public int getMunicipality() {
        return this.road.getMunicipality();
    }

    @Override
    public RoadCategory getCategory() {
        return this.road.getCategory();
    }

    public int getRoadNumber() {
        return this.road.getRoadNumber();
    }

    @Override
    public int getSection() {
        return section;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoadSectionV1 that = (RoadSectionV1) o;

        //noinspection SimplifiableIfStatement
        if (section != that.section) return false;
        return road.equals(that.road);
    }

    @Override
    public int hashCode() {
        // Combines the road hash and the section number, matching equals, which compares exactly
        // these two.
        int result = road.hashCode();
        result = 31 * result + section;
        return result;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(road.toString())
                .append(" ")
                .append(section)
                .toString();
    }
}
