/*
 * Turns a stored position into a navigation request. The parcel's easting and northing are
 * converted to GPS latitude and longitude and written into a google.navigation URI, which is
 * launched as a view intent. A toast is shown instead when there is no position or no app can
 * handle the URI.
 */
package no.qualaza.android.vegviseren.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.geo.Converter;
import no.qualaza.geo.GpsCoordinates;

public class NavigationUtil {

    /**
     * A null position shows the missing-coordinates toast and launches nothing.
     */
    public static void navigateTo(Context context, PositionParcel position) {
        if (position != null) {
            Intent intent = getNavigateToIntent(position);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
               Toast.makeText(context, R.string.navigation_not_supported, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, R.string.no_coordinates_for_roadref, Toast.LENGTH_LONG).show();
        }
    }

    public static Intent getNavigateToIntent(PositionParcel position) {
        GpsCoordinates gpsCoordinates = getLatLong(position);
        // Locale.US keeps the decimal separator a dot on any device, and four decimals round the
        // value, so 59.91236 becomes 59.9124.
        String uri = String.format(Locale.US, "google.navigation:ll=%.4f,%.4f", gpsCoordinates.getLatitude(), gpsCoordinates.getLongitude());
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private static GpsCoordinates getLatLong(PositionParcel position) {
        return Converter.toGps(position.getEasting(), position.getNorthing());
    }
}
