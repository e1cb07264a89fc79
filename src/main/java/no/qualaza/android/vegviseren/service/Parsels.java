/*
 * Converts between the map-matching and road domain objects and the parcel classes the service
 * passes around, in both directions. createRoadRefParcel chooses the V1 or V2 path from the
 * runtime class of the matched road section. createRoadRef, createRoadParcelFromRoadRef and
 * fromParcel rebuild domain objects, picking V1 or V2 from the parcel's own flag or a boolean
 * argument. An absent county or municipality becomes 0 on the way into parcels and
 * Integer.MIN_VALUE on several paths back out. All methods are static and keep no state between
 * calls.
 */
package no.qualaza.android.vegviseren.service;

import java.util.Locale;

import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.foglight.domain.Phase;
import no.qualaza.foglight.domain.Position;
import no.qualaza.foglight.domain.Road;
import no.qualaza.foglight.domain.RoadCategory;
import no.qualaza.foglight.domain.RoadRef;
import no.qualaza.foglight.domain.RoadStatus;
import no.qualaza.foglight.domain.TrafficType;
import no.qualaza.foglight.domain.v1.RoadSectionV1;
import no.qualaza.foglight.domain.v1.RoadV1;
import no.qualaza.foglight.domain.v2.RoadSectionV2;
import no.qualaza.foglight.domain.v2.RoadV2;
import no.qualaza.foglight.domain.v2.Type;
import no.qualaza.foglight.mapmatching.MappedRoadRef;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Parsels {

    private static final Logger log = LoggerFactory.getLogger(Parsels.class.getSimpleName());

    /**
     * Northing and easting are passed unchanged as the parcel's latitude and longitude. A position
     * without speed gets 0 km/h, so in the parcel it looks the same as a fix reporting zero speed.
     */
    static PositionParcel createPositionParcel(Position position) {
        double latitude = position.getNorthing();
        double longitude = position.getEasting();
        double speedKmh = 0;
        if (position.getSpeed() != null) {
            speedKmh = position.getSpeed().getKilometerPerHour();
        }
        return new PositionParcel(latitude, longitude, speedKmh);
    }

    public static RoadRefParcel createRoadRefParcel(MappedRoadRef mappedRoadRef) {
        // Any section that is not a RoadSectionV1 takes the V2 path, which casts it to
        // RoadSectionV2; a section of another type would throw ClassCastException there.
        return mappedRoadRef.getRoadSection() instanceof RoadSectionV1 ? createRoadRefParcelV1(mappedRoadRef) : createRoadRefParcelV2(mappedRoadRef);
    }

    private static RoadRefParcel createRoadRefParcelV1(MappedRoadRef mappedRoadRef) {
        int county = getCounty(mappedRoadRef);
        int municipality = getMunicipality(mappedRoadRef);
        int number = mappedRoadRef.getRoadNumber();
        int section = mappedRoadRef.getSection();
        // The int cast truncates the meter toward zero, e.g. 123.9 becomes 123.
        int meter = (int) mappedRoadRef.getMeter();
        double distance = mappedRoadRef.getDistance();
        String category = mappedRoadRef.getCategory().toString();
        String status = mappedRoadRef.getRoad().getStatus().toString();
        String streetName = mappedRoadRef.getStreetName();
        RoadParcel roadParcel = new RoadParcel(county, municipality, category, status, number);
        return new RoadRefParcel(roadParcel, section, meter, streetName, distance);
    }

    private static int getCounty(MappedRoadRef mappedRoadRef) {
        return mappedRoadRef.hasCounty() ? mappedRoadRef.getCounty() : 0;
    }

    private static int getMunicipality(MappedRoadRef mappedRoadRef) {
        // Falls back in three steps: the reference's own municipality if it has one, else the
        // curve's municipality if a curve exists and its value is positive, else 0. Example: no
        // municipality and a curve with municipality 301 gives 301; a curve value of 0 or less
        // gives 0.
        return mappedRoadRef.hasMunicipality() ? mappedRoadRef.getMunicipality() : mappedRoadRef.getCurve() != null && mappedRoadRef.getCurve().getMunicipality() > 0 ? mappedRoadRef.getCurve().getMunicipality() : 0;
    }

    private static RoadRefParcel createRoadRefParcelV2(MappedRoadRef mappedRoadRef) {
        int county = getCounty(mappedRoadRef);
        int municipality = getMunicipality(mappedRoadRef);
        int number = mappedRoadRef.getRoadNumber();
        double distance = mappedRoadRef.getDistance();
        String category = mappedRoadRef.getCategory().toString();
        String status = mappedRoadRef.getRoad().getStatus().toString();
        String streetName = mappedRoadRef.getStreetName();
        int section;
        int subsection;
        int meter;
        RoadParcel.TrafficType trafficType = getTrafficType(mappedRoadRef);
        RoadSectionV2 roadSection = (RoadSectionV2) mappedRoadRef.getRoadSection();
        // The domain type is mapped by ordinal, so this holds only while both RoadRefType enums
        // declare their constants in the same order; reordering either one changes the mapping
        // without any error.
        RoadRefParcel.RoadRefType roadRefType = RoadRefParcel.RoadRefType.mapFromInt(roadSection.getType().getRoadRefType().ordinal());
        // Computed before the branch. For MAIN_ROAD every field is 0; for the other types it
        // carries the section's own section and subsection and the matched meter.
        IntersectionSideAreaData intersectionSideAreaData = getIntersectionSideAreaData(mappedRoadRef, roadSection, roadRefType);
        if (roadRefType.equals(RoadRefParcel.RoadRefType.MAIN_ROAD)) {
            section = mappedRoadRef.getSection();
            meter = (int) mappedRoadRef.getMeter();
            subsection = roadSection.getSubsection();
        }
        else {
            // For an intersection or side area, the parcel's section, subsection and meter are
            // parsed from the type's main-road reference with this pattern, while the side
            // object's own numbers live only in intersectionSideAreaData.
            RoadRefParcel parsedOnMainRoad = RoadRefFormatter.parse(roadSection.getType().getRoadRefOnMainRoad(), "S%hD%iM%m");
            section = parsedOnMainRoad.getSection();
            meter = parsedOnMainRoad.getMeter();
            subsection = parsedOnMainRoad.getSubSection();
        }
        RoadParcel roadParcel = new RoadParcel(county, municipality, category, status, number, trafficType);
        return new RoadRefParcel(roadParcel, section, subsection, meter, streetName, distance, intersectionSideAreaData, roadRefType);
    }

    private static RoadParcel.TrafficType getTrafficType(MappedRoadRef mappedRoadRef) {
        // Only a traffic type whose string is exactly MOTORIZED maps to K; every other value maps
        // to G.
        return mappedRoadRef.getRoad().getTrafficType().toString().equals("MOTORIZED") ? RoadParcel.TrafficType.K : RoadParcel.TrafficType.G;
    }

    private static IntersectionSideAreaData getIntersectionSideAreaData(MappedRoadRef mappedRoadRef, RoadSectionV2 roadSection, RoadRefParcel.RoadRefType roadRefType) {
        int number = getOptionalNumber(roadSection, roadRefType);
        int section = getOptionalSection(roadSection, roadRefType);
        int meter = getOptionalMeter(mappedRoadRef, roadRefType);
        return new IntersectionSideAreaData(number, section, meter);
    }

    /**
     * Returns 0 for a main road, otherwise the section number of the road section;
     * getIntersectionSideAreaData stores it as the side-area number.
     */
    public static int getOptionalNumber(RoadSectionV2 roadSection, RoadRefParcel.RoadRefType roadRefType) {
        return roadRefType.equals(RoadRefParcel.RoadRefType.MAIN_ROAD) ? 0 : roadSection.getSection();
    }

    /**
     * Returns 0 for a main road, otherwise the section's subsection; it is stored as the side-area
     * section and read back as the section argument of RoadSectionV2 in
     * createRoadRefV2IntersectionSideArea.
     */
    public static int getOptionalSection(RoadSectionV2 roadSection, RoadRefParcel.RoadRefType roadRefType) {
        return roadRefType.equals(RoadRefParcel.RoadRefType.MAIN_ROAD) ? 0 : roadSection.getSubsection();
    }

    private static int getOptionalMeter(MappedRoadRef mappedRoadRef, RoadRefParcel.RoadRefType roadRefType) {
        return roadRefType.equals(RoadRefParcel.RoadRefType.MAIN_ROAD) ? 0 : (int) mappedRoadRef.getMeter();
    }

    /**
     * Copies the road part of a reference into a new RoadParcel. V2 parcels keep their traffic
     * type; V1 parcels are rebuilt with the five-argument constructor, so no traffic type is
     * carried over.
     */
    public static RoadParcel createRoadParcelFromRoadRef(RoadRefParcel roadRefParcel) {
        if (roadRefParcel.isRoadRefV2()) {
            return new RoadParcel(
                    roadRefParcel.getRoadParcel().getCounty(),
                    roadRefParcel.getRoadParcel().getMunicipality(),
                    roadRefParcel.getRoadParcel().getCategory(),
                    roadRefParcel.getRoadParcel().getStatus(),
                    roadRefParcel.getRoadParcel().getNumber(),
                    roadRefParcel.getRoadParcel().getTrafficType());
        }
        else {
            // E, R and F roads are stored without a municipality
            if ("ERF".contains(roadRefParcel.getRoadParcel().getCategory())) {
                // The test is a substring check against the string ERF, so the single-letter
                // categories E, R and F all take this branch and get Integer.MIN_VALUE as
                // municipality.
                return new RoadParcel(
                        roadRefParcel.getRoadParcel().getCounty(),
                        Integer.MIN_VALUE,
                        roadRefParcel.getRoadParcel().getCategory(),
                        roadRefParcel.getRoadParcel().getStatus(),
                        roadRefParcel.getRoadParcel().getNumber());
            }
            else {
                return new RoadParcel(
                        roadRefParcel.getRoadParcel().getCounty(),
                        roadRefParcel.getRoadParcel().getMunicipality(),
                        roadRefParcel.getRoadParcel().getCategory(),
                        roadRefParcel.getRoadParcel().getStatus(),
                        roadRefParcel.getRoadParcel().getNumber());
            }
        }
    }

    /**
     * Only a value of exactly 0 is replaced; a negative county or municipality is passed on as it
     * is. Example: county 0 and municipality 301 reach the road constructor as Integer.MIN_VALUE
     * and 301. The flag alone chooses RoadV2 or RoadV1.
     */
    static Road fromParcel(RoadParcel roadParcel, boolean v2) {
        // A zero county or municipality is passed on as Integer.MIN_VALUE
        int county = roadParcel.getCounty() == 0 ? Integer.MIN_VALUE : roadParcel.getCounty();
        int municipality = roadParcel.getMunicipality() == 0 ? Integer.MIN_VALUE : roadParcel.getMunicipality();
        if (v2) {
            return getNewRoadV2(county, municipality, roadParcel);
        }
        else {
            return getNewRoadV1(county, municipality, roadParcel);
        }
    }

    private static RoadV1 getNewRoadV1(int county, int municipality, RoadParcel roadParcel) {
        // RoadV1 takes category, status and number first and county and municipality last; the
        // status goes through RoadStatus.parse, not Phase as for V2.
        return new RoadV1(
                RoadCategory.parse(roadParcel.getCategory()),
                RoadStatus.parse(roadParcel.getStatus()),
                roadParcel.getNumber(),
                county,
                municipality);
    }

    private static RoadV2 getNewRoadV2(int county, int municipality, RoadParcel roadParcel) {
        // The status is read as a Phase and the traffic type through its string form; a null
        // traffic type throws NullPointerException at toString, as no default applies here, unlike
        // in getV2Road.
        return new RoadV2(
                county,
                municipality,
                RoadCategory.parse(roadParcel.getCategory()),
                Phase.mapFromString(roadParcel.getStatus()),
                TrafficType.mapFromString(roadParcel.getTrafficType().toString()),
                roadParcel.getNumber());
    }

    public static RoadRef createRoadRef(RoadRefParcel roadRefParcel) {
        if (roadRefParcel.isRoadRefV2()) {
            switch (roadRefParcel.getRoadRefType()) {
                case SIDE_AREA:
                    return createRoadRefV2IntersectionSideArea(roadRefParcel, Type.RoadRefType.SIDE_AREA);
                case INTERSECTION:
                    return createRoadRefV2IntersectionSideArea(roadRefParcel, Type.RoadRefType.INTERSECTION);
                default:
                    return createRoadRefV2MainRoad(roadRefParcel);
            }
        }
        else {
            return createRoadRefV1(roadRefParcel);
        }
    }

    private static RoadRef createRoadRefV1(RoadRefParcel roadRefParcel) {
        // The constructor depends on which administrative numbers are positive: municipality above
        // 0 passes county and municipality, else county above 0 passes county only, else neither.
        // Example: county 3 with municipality 0 takes the second branch.
        if (roadRefParcel.getRoadParcel().getMunicipality() > 0) {
            return new RoadRef(
                    RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                    RoadStatus.parse(roadRefParcel.getRoadParcel().getStatus()),
                    roadRefParcel.getRoadParcel().getNumber(),
                    roadRefParcel.getSection(), roadRefParcel.getMeter(),
                    roadRefParcel.getRoadParcel().getCounty(),
                    roadRefParcel.getRoadParcel().getMunicipality());
        }
        else if (roadRefParcel.getRoadParcel().getCounty() > 0) {
            return new RoadRef(
                    RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                    RoadStatus.parse(roadRefParcel.getRoadParcel().getStatus()),
                    roadRefParcel.getRoadParcel().getNumber(),
                    roadRefParcel.getSection(), roadRefParcel.getMeter(),
                    roadRefParcel.getRoadParcel().getCounty());
        }
        else {
            return new RoadRef(
                    RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                    RoadStatus.parse(roadRefParcel.getRoadParcel().getStatus()),
                    roadRefParcel.getRoadParcel().getNumber(),
                    roadRefParcel.getSection(), roadRefParcel.getMeter());
        }
    }

    private static RoadRef createRoadRefV2IntersectionSideArea(RoadRefParcel roadRefParcel, Type.RoadRefType type) {
        RoadV2 v2Road = getV2Road(roadRefParcel);
        // Built from the parcel's main-road section, subsection and meter, e.g. 1, 2 and 350 give
        // S1D2 m350; digits follow the device's default locale.
        String roadRef = String.format(Locale.getDefault(), "S%dD%d m%d", roadRefParcel.getSection(), roadRefParcel.getSubSection(), roadRefParcel.getMeter());
        Type roadSectionType = new Type(type, roadRef);
        // The section, the subsection and (below) the meter come from the side-area data, as
        // createRoadRefParcel stored them there.
        RoadSectionV2 roadSection = new RoadSectionV2(v2Road,
                roadRefParcel.getIntersectionSideAreaData().getNumber(),
                roadRefParcel.getIntersectionSideAreaData().getSection(),
                roadSectionType, null);
        return new RoadRef(roadSection, roadRefParcel.getIntersectionSideAreaData().getMeter());
    }

    private static RoadRef createRoadRefV2MainRoad(RoadRefParcel roadRefParcel) {
        RoadV2 v2Road = getV2Road(roadRefParcel);
        String roadRef = String.format(Locale.getDefault(), "S%dD%d m%d", roadRefParcel.getSection(), roadRefParcel.getSubSection(), roadRefParcel.getMeter());
        Type roadSectionType = new Type(Type.RoadRefType.MAIN_ROAD, roadRef);
        // The same values serve as the reference text and as the section and subsection of the
        // RoadSectionV2; both V2 paths pass null as the last argument.
        RoadSectionV2 roadSection = new RoadSectionV2(
                v2Road,
                roadRefParcel.getSection(),
                roadRefParcel.getSubSection(),
                roadSectionType,
                null);
        return new RoadRef(roadSection, roadRefParcel.getMeter());
    }

    private static RoadV2 getV2Road(RoadRefParcel roadRefParcel) {
        // A missing status defaults to Phase.EXISTING and a missing traffic type to MOTORIZED, so
        // parcels built without these fields still yield a road.
        Phase phase = roadRefParcel.getRoadParcel().getStatus() != null ? Phase.mapFromString(roadRefParcel.getRoadParcel().getStatus()) : Phase.EXISTING;
        TrafficType trafficType = roadRefParcel.getRoadParcel().getTrafficType() != null ? TrafficType.mapFromString(roadRefParcel.getRoadParcel().getTrafficType().toString()) : TrafficType.MOTORIZED;
        // Same fallback as createRoadRefV1, but RoadV2 always takes both numbers, so absent ones
        // become Integer.MIN_VALUE: municipality above 0 keeps both as they are, county above 0
        // gives county and MIN_VALUE, anything else gives MIN_VALUE twice.
        return roadRefParcel.getRoadParcel().getMunicipality() > 0 ? new RoadV2(
                roadRefParcel.getRoadParcel().getCounty(),
                roadRefParcel.getRoadParcel().getMunicipality(),
                RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                phase, trafficType,
                roadRefParcel.getRoadParcel().getNumber())
                : roadRefParcel.getRoadParcel().getCounty() > 0 ? new RoadV2(
                        roadRefParcel.getRoadParcel().getCounty(),
                        Integer.MIN_VALUE,
                        RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                        phase, trafficType,
                        roadRefParcel.getRoadParcel().getNumber()) :
                new RoadV2(
                        Integer.MIN_VALUE, Integer.MIN_VALUE,
                        RoadCategory.parse(roadRefParcel.getRoadParcel().getCategory()),
                        phase, trafficType,
                        roadRefParcel.getRoadParcel().getNumber());
    }
}
