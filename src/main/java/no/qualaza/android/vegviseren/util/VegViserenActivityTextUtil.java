package no.qualaza.android.vegviseren.util;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

/**
 * Utility class for updating UI text
 */
public class VegViserenActivityTextUtil {

    private final Storage sharedPreferenceStorage;

    private RoadRefTextUtil roadRefTextUtil;
    private InfoTextUtil infoTextUtil;
    private MapDataInfoTextUtil mapDataInfoTextUtil;
    private IVegviserenService service;

    /**
     * Constructor
     *
     * @param activity The activity from which to fetch layout elements
     * @param context  The activity context from which to retrieve preferences
     */
    public VegViserenActivityTextUtil(Activity activity, Context context) {
        // The activity's layout must already be set, because the text utils look up their views by
        // id.
        sharedPreferenceStorage = new SharedPreferenceStorage(context);
        initTextUtils(activity, context);
    }

    public void setService(IVegviserenService service) {
        this.service = service;
        // Safe to call any time after construction, because the constructor creates
        // roadRefTextUtil.
        roadRefTextUtil.setService(service);
    }

    /*
     * Initialise the three text utils
     */
    private void initTextUtils(Activity activity, Context context) {
        LinearLayout vegreferanse = (LinearLayout) activity.findViewById(R.id.vegreferanse);
        LinearLayout info = (LinearLayout) activity.findViewById(R.id.info);
        LinearLayout gsRoadView = (LinearLayout) activity.findViewById(R.id.gsRoadView);
        roadRefTextUtil = new RoadRefTextUtil(context, vegreferanse);
        infoTextUtil = new InfoTextUtil(context, info, gsRoadView);
        mapDataInfoTextUtil = new MapDataInfoTextUtil(context, info, (ViewGroup) activity.findViewById(R.id.error));
        // The first call passes nulls to show the empty state. The service is still null at this
        // point.
        updateView(null, null, null);
    }

    /**
     * Update VegViserenActivity
     *
     * @param roadRefParcel Current road reference
     * @param positionParcel     Current position
     * @param accuracy          Current accuracy of the position. Can be null.
     */
    public void updateView(RoadRefParcel roadRefParcel, PositionParcel positionParcel, Float accuracy) {
        roadRefTextUtil.setRoadRefText(roadRefParcel, getRoadRefFormat());
        infoTextUtil.setInfoText(roadRefParcel, positionParcel, accuracy);
        boolean hasPosition = positionParcel != null;
        // The service stays null until setService is called.
        mapDataInfoTextUtil.updateMapDataInfo(service, hasPosition);
    }

    private String getRoadRefFormat() {
        // Read on each update, so a changed road net or format preference takes effect on the next
        // update.
        return sharedPreferenceStorage.getRoadNetAndFormat();
    }

    /**
     * Tells InfoTextUtil that the coordinate system has changed.
     */
    public void updateCoordinateSystem() {
        infoTextUtil.updateCoordinateSystem();
    }

}
