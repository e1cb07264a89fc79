/*
 * Stand-in for the Java Map Projection Library's projection (com.jhlabs.map.proj); the registry's
 * javaproj 1.0 has another API (java.awt.geom points, no transform(lon, lat, dst)): only the
 * members the app calls, handing the work to proj4j.
 */
package com.jhlabs.map.proj;

import com.jhlabs.map.Point2D;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;

public class Projection {
    private final CoordinateTransform forward;
    private final CoordinateTransform inverse;

    Projection(CoordinateTransform forward, CoordinateTransform inverse) {
        this.forward = forward;
        this.inverse = inverse;
    }

    /** Projects longitude/latitude in degrees; dst gets x = easting, y = northing. */
    public Point2D transform(double lon, double lat, Point2D dst) {
        return apply(forward, lon, lat, dst);
    }

    /** Inverts a projected point; dst gets x = longitude, y = latitude in degrees. */
    public Point2D inverseTransform(Point2D src, Point2D dst) {
        return apply(inverse, src.x, src.y, dst);
    }

    private static Point2D apply(CoordinateTransform transform, double x, double y, Point2D dst) {
        ProjCoordinate out = transform.transform(new ProjCoordinate(x, y), new ProjCoordinate());
        dst.x = out.x;
        dst.y = out.y;
        return dst;
    }
}
