/*
 * Stand-in for the Java Map Projection Library's projection factory (com.jhlabs.map.proj); the
 * registry's javaproj 1.0 has another API (java.awt.geom points): builds the projection from
 * PROJ.4 parameters with proj4j.
 */
package com.jhlabs.map.proj;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;

public class ProjectionFactory {

    public static Projection fromPROJ4Specification(String[] args) {
        CRSFactory crsFactory = new CRSFactory();
        CoordinateReferenceSystem projected = crsFactory.createFromParameters(null, String.join(" ", args));
        CoordinateReferenceSystem geographic = projected.createGeographic();
        CoordinateTransformFactory transforms = new CoordinateTransformFactory();
        return new Projection(transforms.createTransform(geographic, projected),
                transforms.createTransform(projected, geographic));
    }
}
