/*
 * Shows the road distance, current coordinates, GPS accuracy and a marker for one traffic type in
 * existing text views. setInfoText refreshes all four on each call, and a null argument clears its
 * view. The coordinate formatter is built from shared preferences and is rebuilt only when
 * updateCoordinateSystem is called.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

/**
 * Utility class to show distance from position,
 * coordinates, accuracy, road type and update this information when location changes.
 */
class InfoTextUtil {
    private final TextView distanceView;
    private final TextView accuracyView;
    private final Context context;
    private final TextView coordinatesView;
    private final TextView gsRoadView;
    private CoordinatesUtil coordinatesUtil;

    InfoTextUtil(Context context, ViewGroup infoContainer, ViewGroup infoGroupSecond) {
        this.context = context;
        coordinatesUtil = new CoordinatesUtil(new SharedPreferenceStorage(context));
        // Views are taken by child index, so infoContainer must keep distance at 0, accuracy at 1
        // and coordinates at 4, and the marker must be first in infoGroupSecond. Any other order
        // fills the wrong view or fails the cast.
        distanceView = (TextView) infoContainer.getChildAt(0); // Distance view
        accuracyView = (TextView) infoContainer.getChildAt(1); // GPS accuracy view
        coordinatesView = (TextView) infoContainer.getChildAt(4); // Coordinates view
        gsRoadView = (TextView) infoGroupSecond.getChildAt(0);
    }

    void updateCoordinateSystem() {
        coordinatesUtil = new CoordinatesUtil(new SharedPreferenceStorage(context));
    }

    void setInfoText(RoadRefParcel roadRef, PositionParcel position, Float accuracy) {
        updateDistanceFromPosition(roadRef);
        updateCoordinates(position);
        updateAccuracy(accuracy);
        updateGsRoadInfo(roadRef);
    }

    private void updateGsRoadInfo(RoadRefParcel roadRef) {
        // The marker shows only for a version-2 road reference with traffic type G. Otherwise it
        // becomes GONE, but only if currently VISIBLE, so an INVISIBLE marker stays as it is.
        if (roadRef != null && roadRef.isRoadRefV2() &&
                roadRef.getRoadParcel().getTrafficType() == RoadParcel.TrafficType.G) {
            gsRoadView.setVisibility(View.VISIBLE);
        } else if (gsRoadView.getVisibility() == View.VISIBLE) {
            gsRoadView.setVisibility(View.GONE);
        }
    }

    private void updateDistanceFromPosition(RoadRefParcel roadRef) {
        if (roadRef != null) {
            // Fills the distance format string from resources, formatted with the default locale.
            distanceView.setText(String.format(context.getString(R.string.distance), roadRef.getDistanceFromPosition()));
        } else {
            distanceView.setText("");
        }
    }

    private void updateCoordinates(PositionParcel position) {
        if (position != null) {
            coordinatesView.setText(coordinatesUtil.utm2Text(position.getEasting(), position.getNorthing(), position.getSpeed()));
        } else {
            coordinatesView.setText("");
        }
    }

    private void updateAccuracy(Float accuracy) {
        if (accuracy != null) {
            // %.0f rounds to whole metres, so 7.4 shows 7.
            accuracyView.setText(String.format(Locale.getDefault(), "GPS nøyaktighet %.0f m", accuracy));
        } else {
            accuracyView.setText("");
        }
    }
}
