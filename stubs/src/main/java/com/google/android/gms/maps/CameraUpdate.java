/*
 * Stand-in for Google Maps (play-services-maps), which renders only through Google Play services,
 * which these machines lack. Only the members the app calls. It draws no tiles: it keeps the
 * markers, listeners, UI settings and camera, and answers as the map would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Where the camera is to move: the centre of a point or of a set of bounds. */
public final class CameraUpdate {
    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
