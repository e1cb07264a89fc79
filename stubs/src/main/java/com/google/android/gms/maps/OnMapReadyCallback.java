/*
 * Stand-in for Google Maps (play-services-maps), which renders only through Google Play services,
 * which these machines lack. Only the members the app calls. It draws no tiles: it keeps the
 * markers, listeners, UI settings and camera, and answers as the map would.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
