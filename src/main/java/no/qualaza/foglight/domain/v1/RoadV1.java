/*
 * Holds a road's category, status, number and optional county and municipality, validating them
 * once at construction and deriving traffic type and phase from the status letter. A missing
 * county or municipality is stored as Integer.MIN_VALUE, which hasCounty and hasMunicipality test
 * against. Equality and hash use all five fields.
 */
package no.qualaza.foglight.domain.v1;

import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.TrafficType;

/**
 * Roads are described by a type, status, county, municipality and a number. A road might not be related
 * to a certain county or municipality. However, the road number must always be greater than zero, and a county
 * or municipality that is set must be greater than zero as well. A road can also have road statuses like
 * planned (P), existing (V) and under construction (A).
 */
public class RoadV1 implements Road {

    private final RoadCategory category;
    private final RoadStatus status;
    private final int roadNumber;
    /**
     * Integer.MIN_VALUE is the not-given marker; any other value, even a negative one, counts as
     * set.
     */
    private final int county;						// Use Integer.MIN_VALUE to define that value is not given
    private final int municipality;		// Use Integer.MIN_VALUE to define that value is not given

    /**
     * Copies without re-running the constructor checks, relying on the source having passed them.
     */
    protected RoadV1(RoadV1 road) {
        this.county = road.county;
        this.municipality = road.municipality;
        this.category = road.category;
        this.status = road.status;
        this.roadNumber = road.roadNumber;
    }

    /**
     * Fields are assigned before the checks because hasCounty and hasMunicipality read them.
     * Example: county 3 with municipality MIN_VALUE passes; municipality 301 with county MIN_VALUE
     * fails the second check; county -2 counts as set, so it fails the third.
     */
    public RoadV1(RoadCategory category, RoadStatus status, int roadNumber, int county, int municipality) {
        this.category = category;
        this.status = status;
        this.roadNumber = roadNumber;
        this.county = county;
        this.municipality = municipality;

        if (roadNumber <= 0) {
            throw new IllegalArgumentException("Number must be greater than 0.");
        }

        if (hasMunicipality() && !hasCounty()) {
            throw new IllegalArgumentException("County must be set if Municipality is set.");
        }

        if (hasCounty() && county <= 0) {
            throw new IllegalArgumentException("County must be greater than 0.");
        }

        if (hasMunicipality() && municipality <= 0) {
            throw new IllegalArgumentException("Municipality must be greater than 0.");
        }
    }

    public RoadV1(RoadCategory category, RoadStatus status, int roadNumber) {
        this(category, status, roadNumber, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    public RoadV1(RoadCategory category, RoadStatus status, int roadNumber, int county) {
        this(category, status, roadNumber, county, Integer.MIN_VALUE);
    }

    @Override
    public final boolean hasCounty() {
        return this.county != Integer.MIN_VALUE;
    }

    @Override
    public final boolean hasMunicipality() {
        return this.municipality != Integer.MIN_VALUE;
    }

    @Override
    public final int getCounty() {
        return this.county;
    }

    @Override
    public final int getMunicipality() {
        return this.municipality;
    }

    @Override
    public final RoadCategory getCategory() {
        return this.category;
    }

    @Override
    public RoadStatus getStatus() {
        return this.status;
    }

    /**
     * A, and V, W, T, S, Q, E and M give MOTORIZED; G, H and U give PEDESTRIAN; any other status,
     * such as P, falls through to MOTORIZED, and a null status throws NullPointerException. The
     * status is read through the overridable getStatus, so a subclass can change the result of
     * this final method.
     */
    @Override
    public final TrafficType getTrafficType() {
        switch (getStatus()) {
            case A:
                return TrafficType.MOTORIZED;
            case V:
            case W:
            case T:
            case S:
            case Q:
            case E:
            case M:
                return TrafficType.MOTORIZED;
            case G:
            case H:
            case U:
                return TrafficType.PEDESTRIAN;
        }

        return TrafficType.MOTORIZED;
    }

    /**
     * A and H are under construction, P, Q and E planned, and V, W, T, M, U, G and S existing; any
     * other status throws IllegalArgumentException, and a null status throws NullPointerException.
     */
    @Override
    public final Phase getPhase() {
        switch (getStatus())
        {
            case A:
            case H:
                return Phase.UNDER_CONSTRUCTION;
            case P:
            case Q:
            case E:
                return Phase.PLANNED;
            case V:
            case W:
            case T:
            case M:
            case U:
            case G:
            case S:
                return Phase.EXISTING;
        }

        throw new IllegalArgumentException("Unable to determined phase based on status " + this.status);
    }

    @Override
    public final int getRoadNumber() {
        return this.roadNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoadV1 that = (RoadV1) o;

        // Enum fields are compared by identity and ints by value, so a road with an unset county
        // never equals one with the county set.
        return !(that.category != this.category
                || that.county != this.county
                || that.municipality != this.municipality
                || that.roadNumber != this.roadNumber
                || that.status != this.status);
    }

    @Override
    public int hashCode() {
        int result;
        result = county;
        result = (31 * result) + municipality;
        result = (31 * result) + (category != null ? category.hashCode() : 0);
        result = (31 * result) + (status != null ? status.hashCode() : 0);
        result = (31 * result) + roadNumber;
        return result;
    }

    @Override
    public String toString() {
        // Concatenates category, status and number with no separators, using each enum's toString.
        return String.format("%1$s%2$s%3$s", this.category, this.status, this.roadNumber);
    }
}
