/*
 * Stand-in for Google Maps (play-services-maps), which renders only through Google Play services,
 * which these machines lack. Only the members the app calls. It draws no tiles: it keeps the
 * markers, listeners, UI settings and camera, and answers as the map would.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds.getCenter());
    }
}
