/*
 * Describes a point on a road: a RoadParcel plus section, sub-section and meter, a name, a
 * distance from the position, intersection or side-area data, and a reference type. The type
 * splits references into the older system, rendered with "hp", and the newer system, rendered with
 * S, D and m tokens plus KD or SD data. A Parcel carries only the older-format fields, with a
 * newer reference's section and meter written as 0. Unmarshalling therefore always yields an
 * OLD_SYSTEM reference with defaults for sub-section and side-area data.
 */
package no.qualaza.android.vegviseren.service.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class RoadRefParcel implements Parcelable{

    public enum RoadRefType {
        MAIN_ROAD,
        INTERSECTION,
        SIDE_AREA,
        OLD_SYSTEM,
        OLD_SYSTEM_FEB19;

        /**
         * Returns the constant at that ordinal, so 1 gives INTERSECTION and 4 gives
         * OLD_SYSTEM_FEB19. Any value below 0 or above 4 throws ArrayIndexOutOfBoundsException,
         * and reordering the constants changes the mapping.
         */
        public static RoadRefType mapFromInt(int intValue) {
            return values()[intValue];
        }
    }

    private final RoadParcel roadParcel;
    private final int section;
    private final int subSection;
    private final int meter;
    private final String name;
    private final double distanceFromPosition;
    private final IntersectionSideAreaData intersectionSideAreaData;
    private final RoadRefType roadRefType;

    /**
     * Builds an older-system reference with sub-section 0, all-zero side-area data and type
     * OLD_SYSTEM.
     */
    public RoadRefParcel(RoadParcel roadParcel, int section, int meter, String name,
                         double distanceFromPosition) {
        this(roadParcel, section, 0, meter, name, distanceFromPosition, new IntersectionSideAreaData(),
                RoadRefType.OLD_SYSTEM);
    }

    public RoadRefParcel(RoadParcel roadParcel, int section, int subSection, int meter, String name,
                         double distanceFromPosition, IntersectionSideAreaData intersectionSideAreaData,
                         RoadRefType roadRefType) {
        this.roadParcel = roadParcel;
        this.section = section;
        this.subSection = subSection;
        this.meter = meter;
        this.name = name;
        this.distanceFromPosition = distanceFromPosition;
        this.intersectionSideAreaData = intersectionSideAreaData;
        this.roadRefType = roadRefType;
    }

    /**
     * Reads the nine values writeToParcel writes, in the same order, then fills in the fields the
     * parcel lacks: sub-section 0, all-zero side-area data and OLD_SYSTEM. The traffic type is
     * derived again from status, so a RoadParcel built with a type that differs from its status
     * comes back with the derived type.
     */
    private RoadRefParcel(Parcel in) {
        int county = in.readInt();
        int municipality = in.readInt();
        String category = in.readString();
        String status = in.readString();
        int number = in.readInt();
        section = in.readInt();
        meter = in.readInt();
        name = in.readString();
        distanceFromPosition = in.readDouble();

        subSection = 0;
        intersectionSideAreaData = new IntersectionSideAreaData();
        roadRefType = RoadRefType.OLD_SYSTEM;
        RoadParcel.TrafficType trafficType = RoadParcel.TrafficType.getTrafficTypeFromStatus(status);
        roadParcel = new RoadParcel(county, municipality, category, status, number, trafficType);
    }

    public static final Creator CREATOR = new Creator();
    public static class Creator implements Parcelable.Creator<RoadRefParcel> {
        @Override
        public RoadRefParcel createFromParcel(Parcel in) {
            return new RoadRefParcel(in);
        }

        @Override
        public RoadRefParcel[] newArray(int size) {
            return new RoadRefParcel[size];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(roadParcel.getCounty());
        dest.writeInt(roadParcel.getMunicipality());
        dest.writeString(roadParcel.getCategory());
        dest.writeString(roadParcel.getStatus());
        dest.writeInt(roadParcel.getNumber());

        // A newer-system reference has its section and meter written as 0, so after unmarshalling
        // it reads as OLD_SYSTEM with zero section and meter; older-system values pass through
        // unchanged.
        int sectionValue = section;
        int meterValue = meter;
        if (isRoadRefV2()) {
            sectionValue = 0;
            meterValue = 0;
        }

        dest.writeInt(sectionValue);
        dest.writeInt(meterValue);
        dest.writeString(name);
        dest.writeDouble(distanceFromPosition);
    }

    public RoadParcel getRoadParcel() {
        return roadParcel;
    }

    public int getSection() {
        return section;
    }

    public int getSubSection() {
        return subSection;
    }

    public int getMeter() {
        return meter;
    }

    public String getName() {
        return name;
    }

    public double getDistanceFromPosition() {
        return distanceFromPosition;
    }

    public RoadRefType getRoadRefType() {
        return roadRefType;
    }

    /**
     * True for MAIN_ROAD, INTERSECTION and SIDE_AREA; false only for the two older-system types.
     */
    public boolean isRoadRefV2() {
        return !roadRefType.equals(RoadRefType.OLD_SYSTEM) && !roadRefType.equals(RoadRefType.OLD_SYSTEM_FEB19);
    }

    public boolean isIntersection() {
        return roadRefType.equals(RoadRefType.INTERSECTION);
    }

    public boolean isSideArea() {
        return roadRefType.equals(RoadRefType.SIDE_AREA);
    }

    public IntersectionSideAreaData getIntersectionSideAreaData() {
        return intersectionSideAreaData;
    }

    @Override
    public String toString() {
        if (isRoadRefV2()) {
            return getRoadRefV2String();
        } else {
            // Category "X", status "V", number 6, section 3 and meter 120 give "XV6 hp3 120";
            // sub-section and side-area data are left out.
            return roadParcel.getCategory() + roadParcel.getStatus() + roadParcel.getNumber() + " hp" +
                    section + " " + meter;
        }
    }

    /**
     * All three forms start with the road, then "S" section, "D" sub-section and "m" meter.
     * Intersections add "KD" and side areas add "SD", each followed by the side-area section and
     * meter but never its number. For example, "XV6", section 1, sub-section 2 and meter 50 as an
     * intersection with side-area section 4 and meter 10 give "XV6 S1D2 m50 KD4 m10".
     */
    private String getRoadRefV2String() {
        String retString;
        if (isIntersection()) {
            retString = roadParcel.getCategory() + roadParcel.getStatus() + roadParcel.getNumber() +
                    " S" + section + "D" + subSection + " m" + meter + " KD" + intersectionSideAreaData.getSection()
                    + " m" + intersectionSideAreaData.getMeter();
        }else if (isSideArea()) {
            retString = roadParcel.getCategory() + roadParcel.getStatus() + roadParcel.getNumber() +
                    " S" + section + "D" + subSection + " m" + meter + " SD" + intersectionSideAreaData.getSection()
                    + " m" + intersectionSideAreaData.getMeter();
        }else {
            retString = roadParcel.getCategory() + roadParcel.getStatus() + roadParcel.getNumber() +
                    " S" + section + "D" + subSection + " m" + meter;
        }

        return retString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RoadRefParcel that = (RoadRefParcel) o;

        // Compares the road by county, municipality, number, category and status but not by
        // traffic type, so two references that differ only in traffic type are equal.
        if (roadParcel.getCounty() != that.roadParcel.getCounty()) return false;
        if (roadParcel.getMunicipality() != that.roadParcel.getMunicipality()) return false;
        if (roadParcel.getNumber() != that.roadParcel.getNumber()) return false;
        if (section != that.section) return false;
        if (subSection != that.subSection) return false;
        if (meter != that.meter) return false;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, which
        // matches the doubleToLongBits hashing.
        if (Double.compare(that.distanceFromPosition, distanceFromPosition) != 0) return false;
        if (!roadParcel.getCategory().equals(that.roadParcel.getCategory())) return false;
        if (!roadParcel.getStatus().equals(that.roadParcel.getStatus())) return false;
        if (!intersectionSideAreaData.equals(that.intersectionSideAreaData))
            return false;
        if (roadRefType != that.roadRefType) return false;
        return !(name != null ? !name.equals(that.name) : that.name != null);
    }

    @Override
    public int hashCode() {
        int result = roadParcel.getCounty();
        result = 31 * result + roadParcel.getMunicipality();
        result = 31 * result + roadParcel.getCategory().hashCode();
        result = 31 * result + roadParcel.getStatus().hashCode();
        result = 31 * result + roadParcel.getNumber();
        result = 31 * result + section;
        result = 31 * result + subSection;
        result = 31 * result + meter;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the 64-bit pattern of the distance into 32 bits by XOR-ing its high and low
        // halves; the hash covers the same fields that equals compares.
        long temp = Double.doubleToLongBits(distanceFromPosition);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + intersectionSideAreaData.hashCode();
        result = 31 * result + roadRefType.hashCode();
        return result;
    }
}
