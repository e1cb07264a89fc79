/*
 * Stand-in for the Java Map Projection Library's point class (com.jhlabs.map), which the
 * registry's javaproj 1.0 lacks: only the members the app calls. The projection work is done by
 * proj4j.
 */
package com.jhlabs.map;

public class Point2D {
    public double x;
    public double y;

    public Point2D() {
    }

    public Point2D(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
