/*
 * Holds a flat, serializable copy of a road reference. The parcel constructor reads the nested
 * RoadRefParcel, its RoadParcel and its IntersectionSideAreaData into plain fields, and
 * buildRoadRefParcel rebuilds new parcel objects from them. toString formats the reference text
 * according to roadRefType. MapRoadRefComplete uses the copy constructor to extend an existing
 * instance with position and time data.
 */
package no.qualaza.android.vegviseren.util;

import java.io.Serializable;

import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

public class MapRoadRef implements Serializable {

    private final int section;
    private final int subSection;
    private final int meter;
    private final String name;
    private final double distanceFromPosition;
    private final int interSectionSideAreaNumber;
    private final int interSectionSideAreaSection;
    private final int interSectionSideAreaMeter;
    private final RoadRefParcel.RoadRefType roadRefType;
    private final int countyNumber;
    private final int municipalityNumber;
    private final String category;
    private final String status;
    private final int roadNumber;
    private RoadParcel.TrafficType trafficType;

    /**
     * Copies every field one to one. Strings and enum values are shared with the source, not
     * duplicated.
     */
    MapRoadRef(MapRoadRef mapRoadRef) {
        section = mapRoadRef.section;
        subSection = mapRoadRef.subSection;
        meter = mapRoadRef.meter;
        name = mapRoadRef.name;
        distanceFromPosition = mapRoadRef.distanceFromPosition;
        interSectionSideAreaNumber = mapRoadRef.interSectionSideAreaNumber;
        interSectionSideAreaSection = mapRoadRef.interSectionSideAreaSection;
        interSectionSideAreaMeter = mapRoadRef.interSectionSideAreaMeter;
        roadRefType = mapRoadRef.roadRefType;
        countyNumber = mapRoadRef.countyNumber;
        municipalityNumber = mapRoadRef.municipalityNumber;
        category = mapRoadRef.category;
        status = mapRoadRef.status;
        roadNumber = mapRoadRef.roadNumber;
        trafficType = mapRoadRef.trafficType;
    }

    /**
     * The parcel's intersection/side-area data and road parcel are dereferenced directly, so both
     * must be non-null.
     */
    MapRoadRef(RoadRefParcel parcel) {
        section = parcel.getSection();
        subSection = parcel.getSubSection();
        meter = parcel.getMeter();
        name = parcel.getName();
        distanceFromPosition = parcel.getDistanceFromPosition();
        interSectionSideAreaNumber = parcel.getIntersectionSideAreaData().getNumber();
        interSectionSideAreaSection = parcel.getIntersectionSideAreaData().getSection();
        interSectionSideAreaMeter = parcel.getIntersectionSideAreaData().getMeter();
        roadRefType = parcel.getRoadRefType();
        countyNumber = parcel.getRoadParcel().getCounty();
        municipalityNumber = parcel.getRoadParcel().getMunicipality();
        category = parcel.getRoadParcel().getCategory();
        status = parcel.getRoadParcel().getStatus();
        roadNumber = parcel.getRoadParcel().getNumber();
        trafficType = parcel.getRoadParcel().getTrafficType();
    }

    /**
     * Creates fresh parcel objects on each call. Their fields are the ones captured in the
     * constructor, passed in the order the parcel constructors take them.
     */
    public RoadRefParcel buildRoadRefParcel() {
        RoadParcel roadParcel = new RoadParcel(getCountyNumber(),
                getMunicipalityNumber(),
                getCategory(),
                getStatus(),
                getRoadNumber(),
                getTrafficType()
        );

        return new RoadRefParcel(roadParcel,
                getSection(),
                getSubSection(),
                getMeter(),
                getName(),
                getDistanceFromPosition(),
                new IntersectionSideAreaData(getInterSectionSideAreaNumber(),
                        getInterSectionSideAreaSection(),
                        getInterSectionSideAreaMeter()),
                getRoadRefType());
    }

    public int getSection() {
        return section;
    }

    private int getSubSection() {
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

    private int getInterSectionSideAreaNumber() {
        return interSectionSideAreaNumber;
    }

    private int getInterSectionSideAreaSection() {
        return interSectionSideAreaSection;
    }

    private int getInterSectionSideAreaMeter() {
        return interSectionSideAreaMeter;
    }

    public RoadRefParcel.RoadRefType getRoadRefType() {
        return roadRefType;
    }

    private int getCountyNumber() {
        return countyNumber;
    }

    private int getMunicipalityNumber() {
        return municipalityNumber;
    }

    public String getCategory() {
        return category;
    }

    public String getStatus() {
        return status;
    }

    public int getRoadNumber() {
        return roadNumber;
    }

    public RoadParcel.TrafficType getTrafficType() {
        return trafficType;
    }

    /**
     * Any type other than OLD_SYSTEM counts as the new system. roadRefType must be non-null for
     * this and for the two checks below.
     */
    public boolean isRoadRefV2() {
        return !roadRefType.equals(RoadRefParcel.RoadRefType.OLD_SYSTEM);
    }

    public boolean isIntersection() {
        return roadRefType.equals(RoadRefParcel.RoadRefType.INTERSECTION);
    }

    private boolean isSideArea() {
        return roadRefType.equals(RoadRefParcel.RoadRefType.SIDE_AREA);
    }

    /**
     * The old-system form is category, status and road number, then " hp" section and the meter.
     * For example, E, V, 6, section 3 and meter 120 give "EV6 hp3 120".
     */
    @Override
    public String toString() {
        if (isRoadRefV2()) {
            return getRoadRefV2String();
        } else {
            return getCategory() + getStatus() + getRoadNumber() + " hp" + getSection() + " " + getMeter();
        }
    }

    /**
     * The new-system form adds the subsection, for example "EV6 S1D2 m300". Intersections append "
     * KD" and side areas " SD", each followed by that part's section and " m" meter, for example
     * "EV6 S1D2 m300 KD1 m25". The intersection or side-area number itself is not printed.
     */
    private String getRoadRefV2String() {
        if (isIntersection()) {
            return getCategory() + getStatus() + getRoadNumber() + " S" + section + "D" + subSection + " m" + meter + " KD" + getInterSectionSideAreaSection() + " m" + getInterSectionSideAreaMeter();
        } else if (isSideArea()) {
            return getCategory() + getStatus() + getRoadNumber() + " S" + section + "D" + subSection + " m" + meter + " SD" + getInterSectionSideAreaSection() + " m" + getInterSectionSideAreaMeter();
        } else {
            return getCategory() + getStatus() + getRoadNumber() + " S" + section + "D" + subSection + " m" + meter;
        }
    }

}
