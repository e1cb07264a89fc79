/*
 * Stand-in for Google Maps (play-services-maps), which renders only through Google Play services,
 * which these machines lack. Only the members the app calls. It draws no tiles: it keeps the
 * markers, listeners, UI settings and camera, and answers as the map would.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** A fragment with a plain view; getMapAsync hands over its one map once the view exists. */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap(requireContext().getApplicationContext());
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
            callback.onMapReady(map);
            map.showInitialCamera();
        });
    }
}
