/*
 * Converts between latitude/longitude and UTM with one shared WGS84 projection fixed to zone 33,
 * so every point lands in that zone whatever its longitude.
 */
package no.qualaza.geo;

import com.jhlabs.map.Point2D;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

public class Converter {
    private final static Projection proj = ProjectionFactory.fromPROJ4Specification(new String[]{"+proj=utm", "+zone=33", "+datum=WGS84", "+ellps=WGS84"});

    public static UtmCoordinates toUtm(double lat, double lon) {
        Point2D pt = new Point2D();
        // The projection takes longitude as x and latitude as y; y becomes northing and x easting.
        proj.transform(lon, lat, pt);
        return new UtmCoordinates(pt.y, pt.x, 33);
    }

    public static GpsCoordinates toGps(double easting, double northing) {
        Point2D utm = new Point2D(easting, northing);
        Point2D ll = new Point2D();
        proj.inverseTransform(utm, ll);
        return new GpsCoordinates(ll.y, ll.x);
    }
}
