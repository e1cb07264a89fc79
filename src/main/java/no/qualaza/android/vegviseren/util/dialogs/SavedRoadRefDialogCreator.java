/*
 * Builds a road reference dialog without a title from the roadref_dlg layout and fills its text
 * views from a TimestampedRoadRef and its RoadRefParcel. create first fills the fields common to
 * every reference: timestamp, distance, position, road net note, street name, county and
 * municipality. It then fills the road number and meter, and last a section display that differs
 * between the older reference form and the V2 form. The order matters because later steps change
 * views set earlier: the meter view is made visible and may then be hidden, and the road net note
 * may be replaced.
 */
package no.qualaza.android.vegviseren.util.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.CoordinatesUtil;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.TimestampedRoadRef;

/**
 * This class is responsible for creating roadRef dialog that is set with TimestampedRoadRef.
 *
 */

public class SavedRoadRefDialogCreator {


    public static Dialog create(Context mContext, TimestampedRoadRef roadRef) {
        RoadRefParcel parcel = roadRef.getParcel();
        Dialog dialog = getNewDialog(mContext);
        setStandardText(mContext, dialog, roadRef);
        setRoadRefText(mContext, dialog, parcel);
        return dialog;
    }

    private static Dialog getNewDialog(Context mContext) {
        Dialog dialog = new Dialog(mContext);
        // Android requires window features to be requested before setContentView adds the content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.roadref_dlg);
        return dialog;
    }

    private static void setRoadRefText(Context context, Dialog dialog, RoadRefParcel roadRefParcel) {
        setRoadViewText(dialog, roadRefParcel);
        setMeterText(context,dialog, roadRefParcel);
        // References that are not V2 show the section through the hp_number string and hide the
        // second part line.
        if(!roadRefParcel.isRoadRefV2()) {
            setRoadRefIsV1Text(context, dialog, roadRefParcel);
        } else {
            setRoadRefIsV2Text(context, dialog, roadRefParcel);
        }
    }

    private static void setRoadRefIsV1Text(Context context, Dialog dialog, RoadRefParcel parcel) {
        TextView sectionView = (TextView) dialog.findViewById(R.id.section);
        TextView refSecondPartView = (TextView) dialog.findViewById(R.id.ref_second_part);
        refSecondPartView.setVisibility(View.GONE);
        sectionView.setText(context.getString(R.string.hp_number, parcel.getSection()));
    }

    private static void setStandardText(Context context, Dialog dialog, TimestampedRoadRef roadRef) {
        TextView timestampView = (TextView) dialog.findViewById(R.id.timestamp);
        TextView distanceView = (TextView) dialog.findViewById(R.id.distance);
        TextView positionView = (TextView) dialog.findViewById(R.id.position);

        setRoadNetInfoText(dialog, roadRef);
        setStreetNameText(dialog, roadRef);
        setCountyAndMunicipalityInfo(dialog, roadRef);

        timestampView.setText(roadRef.getTimestamp());
        // The distance string resource serves as the format pattern, filled with the distance from
        // the position in the device locale.
        distanceView.setText(String.format(Locale.getDefault(), context.getString(R.string.distance), roadRef.getDistanceFromPosition()));
        // Easting, northing and speed of the stored position are turned into text by a
        // CoordinatesUtil built on the preference storage.
        positionView.setText(new CoordinatesUtil(new SharedPreferenceStorage(context)).utm2Text(roadRef.getPositionParcel().getEasting(), roadRef.getPositionParcel().getNorthing(), roadRef.getPositionParcel().getSpeed()));
    }

    private static void setRoadNetInfoText(Dialog dialog, TimestampedRoadRef roadRef) {
        TextView roadnetInfoView = (TextView) dialog.findViewById(R.id.roadnetinfo);

        // Only the OLD_SYSTEM_FEB19 type shows the old road net note, and every other type hides
        // the view; a V2 reference with traffic type G can show it again later with different
        // text.
        if(roadRef.getRoadRefType() == RoadRefParcel.RoadRefType.OLD_SYSTEM_FEB19) {
            roadnetInfoView.setText(R.string.old_roadnet);
            roadnetInfoView.setVisibility(View.VISIBLE);
        } else {
            roadnetInfoView.setVisibility(View.GONE);
        }
    }

    private static void setStreetNameText(Dialog dialog, TimestampedRoadRef roadRef) {
        TextView streetNameView = (TextView) dialog.findViewById(R.id.streetname);

        String roadName = roadRef.getName();
        // A null name and an empty name both become a single space.
        if(roadName == null || roadName.isEmpty()) {
            // Use a blank text when no street name is known
            roadName = " ";
        }
        streetNameView.setText(roadName);
    }

    private static void setCountyAndMunicipalityInfo(Dialog dialog, TimestampedRoadRef roadRef) {
        TextView municipaltyView = (TextView) dialog.findViewById(R.id.municipality);
        TextView countyView = (TextView) dialog.findViewById(R.id.county);

        // A missing info object clears both fields; when it is present, county and municipality
        // names are both read from it.
        if(roadRef.getCountyMunicipalityInfo() != null) {
            countyView.setText(roadRef.getCountyMunicipalityInfo().getCounty().getName());
            municipaltyView.setText(roadRef.getCountyMunicipalityInfo().getMunicipality().getName());
        } else {
            countyView.setText("");
            municipaltyView.setText("");
        }
    }

    private static void setRoadRefIsV2Text(Context context, Dialog dialog, RoadRefParcel roadRefParcel) {
        TextView sectionView = (TextView) dialog.findViewById(R.id.section);
        // The meter view is reused here: setMeterText has just made it visible, and it is hidden
        // again for side areas or intersections when the long format is not selected.
        TextView streetNameSectionView = (TextView) dialog.findViewById(R.id.meter);
        TextView refSecondPartView = (TextView) dialog.findViewById(R.id.ref_second_part);

        if(roadRefParcel.isSideArea() || roadRefParcel.isIntersection())  {
            refSecondPartView.setVisibility(View.VISIBLE);
            SharedPreferenceStorage prefs = new SharedPreferenceStorage(context);
            // The long format applies when the stored road net and format setting equals
            // NEW_SYSTEM_LONG, ignoring case.
            boolean veglenke_long = prefs.getRoadNetAndFormat().equalsIgnoreCase(VegViserenApp.NEW_SYSTEM_LONG);
            String[] results = RoadRefFormatter.formatIntersectionOrSideArea(roadRefParcel, veglenke_long);
            // The formatter returns two strings: index 1 goes to the section view and index 0 to
            // the second part line.
            sectionView.setText(results[1]);
            refSecondPartView.setText(results[0]);
            if(!veglenke_long) {
                streetNameSectionView.setVisibility(View.GONE);
            }
        } else {
            refSecondPartView.setVisibility(View.GONE);
            // Other V2 references always use the long formatting and show only index 1 of the
            // result.
            String[] results = RoadRefFormatter.formatIntersectionOrSideArea(roadRefParcel, true);
            sectionView.setText(results[1]);
        }
        if(roadRefParcel.getRoadParcel().getTrafficType() == RoadParcel.TrafficType.G) {
            TextView roadnetInfoView = (TextView) dialog.findViewById(R.id.roadnetinfo);
            roadnetInfoView.setText(R.string.gs_road);
            roadnetInfoView.setVisibility(View.VISIBLE);
        }
    }

    private static void setRoadViewText(Dialog dialog, RoadRefParcel roadRefParcel) {
        TextView roadView = (TextView) dialog.findViewById(R.id.road);
        // Category, status and number are joined without separators, so category "A", status "B"
        // and number 12 give "AB12"; %d uses the device locale's digits.
        roadView.setText(String.format(Locale.getDefault(),"%s%s%d", roadRefParcel.getRoadParcel().getCategory(), roadRefParcel.getRoadParcel().getStatus(), roadRefParcel.getRoadParcel().getNumber()));
    }

    private static void setMeterText(Context context, Dialog dialog, RoadRefParcel roadRefParcel) {
        TextView meterView = (TextView) dialog.findViewById(R.id.meter);
        meterView.setText(context.getString(R.string.meter_number, roadRefParcel.getMeter()));
        meterView.setVisibility(View.VISIBLE);
    }

}
