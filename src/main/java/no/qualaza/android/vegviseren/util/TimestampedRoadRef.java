/*
 * Holds one matched road reference together with the vehicle position, speed and a millisecond
 * timestamp, so it can be serialized and turned back into parcels. Each constructor funnels into
 * the full constructor or sets the same fields directly; the parcel-based ones copy road data from
 * a RoadRefParcel and position data from a PositionParcel. Getters for name, road reference type,
 * intersection side data and county info replace null with a default, and equals, hashCode and
 * getParcel rely on those defaults so that objects built from old data still compare and convert.
 * The county info is filled lazily the first time getCountyMunicipalityInfo is called on an object
 * that has none.
 */
package no.qualaza.android.vegviseren.util;

import java.io.Serializable;

import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

import org.joda.time.LocalDateTime;

/**
 * Contains a roadref and a timestamp.
 */
public class TimestampedRoadRef implements Serializable {

    private final String category;
    private final String status;
    private final int number;
    private final int section;
    private final int subSection;
    private final int meter;
    private final String name;
    private final double distanceFromPosition;
    private final IntersectionSideAreaData intersectionSideAreaData;
    private final double easting;
    private final double northing;
    private final double speed;
    /**
     * Not final, unlike most of the other fields, but no shown code assigns it after construction.
     */
    private long time;
    private final RoadRefParcel.RoadRefType roadRefType;
    /**
     * Not final because getCountyMunicipalityInfo stores a placeholder here the first time it is
     * called while the field is null, so the same object can start with null and later hold county
     * 0 and municipality 0.
     */
    private CountyMunicipalityInfo countyMunicipalityInfo;
    private final RoadParcel.TrafficType trafficType;

    /**
     * Builds a reference in the old road reference system: subsection is forced to 0, intersection
     * side data starts empty, and the traffic type is derived from the status string instead of
     * being passed in.
     */
    public TimestampedRoadRef(long time, CountyMunicipalityInfo countyMunicipalityInfo, String category, String status,
                              int number, int section, int meter, String name, double distanceFromPosition,
                              double easting, double northing, double speed) {
        this.category = category;
        this.status = status;
        this.number = number;
        this.section = section;
        this.subSection = 0;
        this.meter = meter;
        this.name = name;
        this.distanceFromPosition = distanceFromPosition;
        this.intersectionSideAreaData = new IntersectionSideAreaData();
        this.easting = easting;
        this.northing = northing;
        this.speed = speed;
        this.time = time;
        this.roadRefType = RoadRefParcel.RoadRefType.OLD_SYSTEM;
        this.countyMunicipalityInfo = countyMunicipalityInfo;
        this.trafficType = RoadParcel.TrafficType.getTrafficTypeFromStatus(status);
    }

    /**
     * Takes every value as given, with no defaults, so null name, type or intersection data passed
     * here is only covered later by the defaulting getters.
     */
    public TimestampedRoadRef(long time, CountyMunicipalityInfo countyMunicipalityInfo, String category, String status,
                              int number, int section, int subSection, int meter, String name,
                              double distanceFromPosition, RoadRefParcel.RoadRefType roadRefType,
                              IntersectionSideAreaData intersectionSideAreaData,
                              double easting, double northing, double speed, RoadParcel.TrafficType trafficType) {
        this.category = category;
        this.status = status;
        this.number = number;
        this.section = section;
        this.subSection = subSection;
        this.meter = meter;
        this.name = name;
        this.distanceFromPosition = distanceFromPosition;
        this.intersectionSideAreaData = intersectionSideAreaData;
        this.easting = easting;
        this.northing = northing;
        this.speed = speed;
        this.time = time;
        this.roadRefType = roadRefType;
        this.countyMunicipalityInfo = countyMunicipalityInfo;
        this.trafficType = trafficType;
    }

    /**
     * Stamps the reference with the current wall clock time and takes the road reference type from
     * the parcel itself.
     */
    public TimestampedRoadRef(RoadRefParcel roadRefParcel, PositionParcel positionParcel,
            CountyMunicipalityInfo countyMunicipalityInfo) {
        this(System.currentTimeMillis(), countyMunicipalityInfo,
                roadRefParcel.getRoadParcel().getCategory(),
                roadRefParcel.getRoadParcel().getStatus(),
                roadRefParcel.getRoadParcel().getNumber(),
                roadRefParcel.getSection(),
                roadRefParcel.getSubSection(),
                roadRefParcel.getMeter(),
                roadRefParcel.getName(),
                roadRefParcel.getDistanceFromPosition(),
                roadRefParcel.getRoadRefType(),
                roadRefParcel.getIntersectionSideAreaData(),
                positionParcel.getEasting(),
                positionParcel.getNorthing(),
                positionParcel.getSpeed(),
                roadRefParcel.getRoadParcel().getTrafficType());
    }

    /**
     * Keeps a given timestamp and builds the county info from the passed names combined with the
     * county and municipality numbers carried by the road parcel.
     */
    public TimestampedRoadRef(RoadRefParcel roadRefParcel, PositionParcel positionParcel, long timeStamp,
            String countyName, String municipalityName) {
        this(timeStamp,
                new CountyMunicipalityInfo(
                        new County(countyName, roadRefParcel.getRoadParcel().getCounty()),
                        new Municipality(municipalityName, roadRefParcel.getRoadParcel().getMunicipality())),
                roadRefParcel.getRoadParcel().getCategory(),
                roadRefParcel.getRoadParcel().getStatus(),
                roadRefParcel.getRoadParcel().getNumber(),
                roadRefParcel.getSection(),
                roadRefParcel.getSubSection(),
                roadRefParcel.getMeter(),
                roadRefParcel.getName(),
                roadRefParcel.getDistanceFromPosition(),
                roadRefParcel.getRoadRefType(),
                roadRefParcel.getIntersectionSideAreaData(),
                positionParcel.getEasting(),
                positionParcel.getNorthing(),
                positionParcel.getSpeed(),
                roadRefParcel.getRoadParcel().getTrafficType());
    }

    /**
     * Same as the parcel constructor stamped with the current time, except the road reference type
     * comes from the caller and overrides the one in the parcel.
     */
    public TimestampedRoadRef(RoadRefParcel roadRefParcel, PositionParcel positionParcel,
            CountyMunicipalityInfo countyMunicipalityInfo, RoadRefParcel.RoadRefType roadRefType) {
        this(System.currentTimeMillis(), countyMunicipalityInfo,
                roadRefParcel.getRoadParcel().getCategory(),
                roadRefParcel.getRoadParcel().getStatus(),
                roadRefParcel.getRoadParcel().getNumber(),
                roadRefParcel.getSection(),
                roadRefParcel.getSubSection(),
                roadRefParcel.getMeter(),
                roadRefParcel.getName(),
                roadRefParcel.getDistanceFromPosition(),
                roadRefType,
                roadRefParcel.getIntersectionSideAreaData(),
                positionParcel.getEasting(),
                positionParcel.getNorthing(),
                positionParcel.getSpeed(),
                roadRefParcel.getRoadParcel().getTrafficType());
    }

    /**
     * Gets time stamp, formatted as a string
     *
     * @return The timestamp as a string
     */
    public String getTimestamp() {
        // Reads the milliseconds as a Joda LocalDateTime in the default time zone and formats to
        // whole seconds, so the milliseconds are dropped; two references a few milliseconds apart
        // give the same string.
        return new LocalDateTime(time).toString("yyyy-MM-dd HH:mm:ss");
    }

    String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }

    public int getNumber() {
        return number;
    }

    public int getSection() {
        return section;
    }

    int getSubSection() {
        return subSection;
    }

    public int getMeter() {
        return meter;
    }

    public String getName() {
        // Returns an empty string for a missing name, so callers and equals can call String
        // methods without a null check.
        return name == null ? "" : name;
    }

    public RoadRefParcel.RoadRefType getRoadRefType() {
        // Treats a missing type as the old system, the same value the old-system constructor
        // stores.
        return roadRefType == null ? RoadRefParcel.RoadRefType.OLD_SYSTEM : roadRefType;
    }

    IntersectionSideAreaData getIntersectionSideAreaData() {
        // Returns a fresh empty instance on each call when none is stored, so equals and hashCode
        // depend on IntersectionSideAreaData's own equals and hashCode for empty instances.
        return intersectionSideAreaData == null ? new IntersectionSideAreaData() : intersectionSideAreaData;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    double getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public RoadParcel.TrafficType getTrafficType() {
        return trafficType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof TimestampedRoadRef)) return false;
        TimestampedRoadRef that = (TimestampedRoadRef) o;
        // Reading the other side through its getter stores a placeholder there if it had none, so
        // a missing county on that side compares as number 0. When this side has no county info,
        // the county and municipality are not compared at all.
        if (countyMunicipalityInfo != null
                && countyMunicipalityInfo.getCounty().getNumber() != that.getCountyMunicipalityInfo().getCounty().getNumber())
            return false;
        if (countyMunicipalityInfo != null
                && countyMunicipalityInfo.getMunicipality().getNumber() != that.getCountyMunicipalityInfo().getMunicipality().getNumber())
            return false;
        // Subsection and traffic type take no part in equality; only the fields checked below do.
        if (number != that.getNumber()) return false;
        if (section != that.getSection()) return false;
        if (meter != that.getMeter()) return false;
        // Double.compare is used rather than != so that equal NaN values match and 0.0 and -0.0
        // count as different, in line with Double.doubleToLongBits in hashCode.
        if (Double.compare(that.getDistanceFromPosition(), distanceFromPosition) != 0) return false;
        if (Double.compare(that.getEasting(), easting) != 0) return false;
        if (Double.compare(that.getNorthing(), northing) != 0) return false;
        if (Double.compare(that.getSpeed(), speed) != 0) return false;
        if (time != that.getTime()) return false;
        if (!category.equals(that.getCategory())) return false;
        if (!status.equals(that.getStatus())) return false;
        // The defaulting getters, so a null reads the same as its default on both sides.
        if (!getIntersectionSideAreaData().equals(that.getIntersectionSideAreaData())) return false;
        if (getRoadRefType() != that.getRoadRefType()) return false;
        return getName().equals(that.getName());
    }

    @Override
    public int hashCode() {
        // Combines fields with the usual multiply-by-31 scheme. Each double is turned into its bit
        // pattern and the two 32-bit halves are XORed; for a time of 4294967298 (upper half 1,
        // lower half 2) the fold gives 1 XOR 2 = 3.
        int result;
        long temp;
        // A missing county info counts as the placeholder's zeros, without storing one.
        result = countyMunicipalityInfo != null ? countyMunicipalityInfo.getCounty().getNumber() : 0;
        result = 31 * result + (countyMunicipalityInfo != null ? countyMunicipalityInfo.getMunicipality().getNumber() : 0);
        result = 31 * result + category.hashCode();
        result = 31 * result + status.hashCode();
        result = 31 * result + number;
        result = 31 * result + section;
        result = 31 * result + meter;
        result = 31 * result + getName().hashCode();
        temp = Double.doubleToLongBits(distanceFromPosition);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The defaulting getters are used here as in equals, so a null and an empty value hash the
        // same.
        result = 31 * result + getIntersectionSideAreaData().hashCode();
        temp = Double.doubleToLongBits(easting);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(northing);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(speed);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + getRoadRefType().hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Prints the road parcel form, so the position, speed and timestamp do not appear in the
        // string.
        return getParcel().toString();
    }

    public double getDistanceFromPosition() {
        return distanceFromPosition;
    }

    public RoadRefParcel getParcel() {
        // Reads the field directly instead of the getter, so building a parcel does not store the
        // placeholder county info.
        if (this.countyMunicipalityInfo != null)
            return new RoadRefParcel(new RoadParcel(countyMunicipalityInfo.getCounty().getNumber(),
                    countyMunicipalityInfo.getMunicipality().getNumber(), getCategory(), getStatus(),
                    getNumber(), getTrafficType()), getSection(), getSubSection(), getMeter(), getName(),
                    getDistanceFromPosition(), getIntersectionSideAreaData(), getRoadRefType());

        // Without county info the road parcel gets county 0 and municipality 0, the same numbers
        // the placeholder would supply.
        return new RoadRefParcel(new RoadParcel(0, 0, getCategory(), getStatus(), getNumber(), getTrafficType()),
                getSection(), getSubSection(), getMeter(), getName(), getDistanceFromPosition(), getIntersectionSideAreaData(),
                getRoadRefType());

    }

    public PositionParcel getPositionParcel() {
        // PositionParcel takes northing before easting, the reverse of the order used in this
        // class's constructors.
        return new PositionParcel(getNorthing(), getEasting(), getSpeed());
    }

    public CountyMunicipalityInfo getCountyMunicipalityInfo() {
        if (countyMunicipalityInfo == null)
            countyMunicipalityInfo = new CountyMunicipalityInfo(new County("", 0), new Municipality("", 0));
        return countyMunicipalityInfo;
    }
}
