/*
 * Keeps three TextViews in line with the state of the map data held by the service: an error line,
 * the server data date and how long ago data was refreshed. The constructor picks the views by
 * child position. updateMapDataInfo chooses among no service, no GPS permission, no data and data
 * present. Service calls can throw RemoteException; it is logged and turns into false or an empty
 * text.
 */
package no.qualaza.android.vegviseren.util;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.widget.TextView;

import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.IVegviserenService;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MapDataInfoTextUtil {
    private static final Logger log = LoggerFactory.getLogger("MapDataInfoTextUtil");
    private final TextView errorMessageView;
    private final TextView serverDateView;
    private final TextView refreshedView;
    private final Context context;

    /**
     * Strings from the service must be ISO date-times without fractional seconds. Other forms make
     * parseDateTime throw IllegalArgumentException, which nothing here catches.
     */
    private final DateTimeFormatter formatter = ISODateTimeFormat.dateTimeNoMillis();

    /**
     * Views are found by position: the first child of errorInfo and the third and fourth children
     * of mapDataInfo. Reordering those layouts breaks the casts or shows text in the wrong place.
     */
    public MapDataInfoTextUtil(Context context, ViewGroup mapDataInfo, ViewGroup errorInfo) {
        this.context = context;
        errorMessageView = (TextView) errorInfo.getChildAt(0);
        serverDateView = (TextView) mapDataInfo.getChildAt(2);
        refreshedView = (TextView) mapDataInfo.getChildAt(3);
    }

    /**
     * A null service only shows the access error and leaves the date views as they are. The
     * no-data and no-GPS cases blank the date views with a single space.
     */
    public void updateMapDataInfo(IVegviserenService service, boolean gpsGranted) {
        if (service == null) {
            errorMessageView.setVisibility(VISIBLE);
            errorMessageView.setText(getErrorMessage());
        } else if (gpsGranted) {
            if (hasData(service)) {
                errorMessageView.setVisibility(GONE);
                errorMessageView.setText(" ");
                serverDateView.setText(getLastModified(service));
                refreshedView.setText(getLastRefreshed(service));
            } else {
                errorMessageView.setVisibility(VISIBLE);
                errorMessageView.setText(R.string.no_map_data);
                serverDateView.setText(" ");
                refreshedView.setText(" ");
            }
        } else {
            errorMessageView.setVisibility(VISIBLE);
            errorMessageView.setText(R.string.no_gps_data);
            serverDateView.setText(" ");
            refreshedView.setText(" ");
        }
    }

    private String getErrorMessage() {
        String message = context.getString(R.string.vegviseren_missing_location_or_notification_access);
        // Before Android 13 (TIRAMISU) the message mentions only location access. From 13 on, the
        // default text that also mentions notification access is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            message = context.getString(R.string.vegviseren_missing_location_access);
        }
        return message;
    }

    /**
     * Returns false on a null service or a RemoteException, so a failed call shows the no-map-data
     * message.
     */
    private boolean hasData(IVegviserenService service) {
        boolean hasData = false;
        if (service != null) {
            try {
                hasData = service.hasData();
            } catch (RemoteException e) {
                log.error("Unable to get data from service", e);
            }
        }
        return hasData;
    }

    /**
     * Picks a unit from whole minutes since the refresh. 0 gives the zero text, 1 to 59 give
     * minutes, under 2880 (48 hours) give whole hours, and the rest give whole days. For example,
     * 150 minutes shows 2 hours, and 3000 minutes shows 3000/1440 = 2 days. A refresh time later
     * than now gives negative minutes, which take the minutes branch.
     */
    private String getLastRefreshed(IVegviserenService service) {
        if (service == null) {
            return "";
        }
        try {
            String lastRefreshedTimeString = service.lastRefreshed();
            if (lastRefreshedTimeString != null) {
                DateTime refreshed = formatter.parseDateTime(lastRefreshedTimeString);
                DateTime now = new DateTime();
                int minutesAgo = Minutes.minutesBetween(refreshed, now).getMinutes();
                if (minutesAgo == 0) {
                    return context.getResources().getString(R.string.foglight_age_zero);
                } else if (minutesAgo < 60) {
                    return context.getResources().getQuantityString(R.plurals.foglight_age, minutesAgo, minutesAgo);
                } else if (minutesAgo < 60 * 48) {
                    int timeAgoHours = minutesAgo / 60;
                    return context.getResources().getQuantityString(R.plurals.foglight_age_hours, timeAgoHours, timeAgoHours);
                } else {
                    int timeAgoDays = minutesAgo / (60 * 24);
                    return context.getResources().getQuantityString(R.plurals.foglight_age_days, timeAgoDays, timeAgoDays);
                }
            }
        } catch (RemoteException e) {
            log.error("Failed to get last modified time", e);
        }
        return "";
    }

    /**
     * Reformats the service's ISO timestamp as day-month-year and inserts it into the server_date
     * template. A null timestamp or a remote failure gives an empty string.
     */
    private String getLastModified(IVegviserenService service) {
        if (service == null) {
            return "";
        }
        try {
            String lastModifiedTimeString = service.lastModified();
            if (lastModifiedTimeString != null) {
                DateTime lastModified = formatter.parseDateTime(lastModifiedTimeString);
                return String.format(context.getString(R.string.server_date), lastModified.toString("dd-MM-yyyy"));
            }
        } catch (RemoteException e) {
            log.error("Failed to get last modified time", e);
        }
        return "";
    }
}
