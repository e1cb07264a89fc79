/*
 * Extends a copied MapRoadRef with UTM northing and easting, speed, a time in epoch milliseconds,
 * and county and municipality names. All added fields are fixed at construction and exposed
 * through getters.
 */
package no.qualaza.android.vegviseren.util;

import org.joda.time.LocalDateTime;

public class MapRoadRefComplete extends MapRoadRef {
    private final double northing;
    private final double easting;
    private final double speed;
    private final long time;
    private final String county;
    private final String municipality;

    MapRoadRefComplete(MapRoadRef mapRoadRef, double northing, double easting, double speed, long time, String county, String municipality) {
        super(mapRoadRef);
        this.northing = northing;
        this.easting = easting;
        this.speed = speed;
        this.time = time;
        this.county = county;
        this.municipality = municipality;
    }

    public double getNorthing() {
        return northing;
    }

    public double getEasting() {
        return easting;
    }

    public double getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }

    public String getCounty() {
        return county;
    }

    public String getMunicipality() {
        return municipality;
    }

    /**
     * Joda's LocalDateTime(long) reads the milliseconds in the default time zone, so the text
     * shows local wall-clock time without a zone.
     */
    public String getTimestamp() {
        return new LocalDateTime(time).toString("yyyy-MM-dd HH:mm:ss");
    }

}
