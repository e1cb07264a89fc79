/*
 * Immutable latitude/longitude pair in degrees; no range is checked.
 */
package no.qualaza.geo;

public class GpsCoordinates {
    private final double latitude;
    private final double longitude;

    /**
     * Latitude first, in degrees on WGS84.
     */
    public GpsCoordinates(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
