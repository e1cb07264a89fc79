/*
 * Holds a road reference string, its map position and its distance, and builds a map marker title
 * from them using Android string resources.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import no.qualaza.android.vegviseren.R;

public class RoadRefMarkerData {
    private String roadRef;
    private LatLng latLng;
    private double distanceToRoadRef;

    public RoadRefMarkerData(String roadRef, LatLng latLng, double distanceToRoadRef) {
        this.roadRef = roadRef;
        this.latLng = latLng;
        this.distanceToRoadRef = distanceToRoadRef;
    }

    public String getRoadRef() {
        return roadRef;
    }


    public LatLng getLatLng() {
        return latLng;
    }

    public double getDistanceToRoadRef() {
        return distanceToRoadRef;
    }

    /**
     * Adds the distance on a new line, formatted through the distance resource in the default
     * locale. If the text equals, ignoring case, the no-reference and try-again messages joined by
     * a newline, it is shown alone.
     */
    public String getMarkerTitle(Context context) {
        String distance = String.format(context.getString(R.string.distance), getDistanceToRoadRef());
        String roadRef = getRoadRef();
        if(roadRef.equalsIgnoreCase(context.getString(R.string.no_roadref_found) + "\n" + context.getString(R.string.try_again))) {
            return roadRef;
        } else {
            return roadRef + "\n" + distance;
        }

    }


}
