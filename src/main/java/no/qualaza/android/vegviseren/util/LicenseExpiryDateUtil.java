/*
 * Turns the number of days left on a license into a display text, blank when expiry is a year or
 * more away.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;

import no.qualaza.android.vegviseren.R;

public class LicenseExpiryDateUtil {

    public static String getDaysToExpiryText(Context context, Integer daysToExpiry) {
        // A null value, or 365 days or more, gives an empty string. A negative value means
        // expired, zero has its own string, and 1 to 364 use the plural form with the day count.
        if (daysToExpiry != null && daysToExpiry < 365) {
            if (daysToExpiry < 0) {
                return context.getString(R.string.license_expired);
            } else if (daysToExpiry == 0) {
                return context.getString(R.string.license_expiry_zero);
            } else {
                return context.getResources().getQuantityString(R.plurals.license_expiry, daysToExpiry, daysToExpiry);
            }
        }
        return "";
    }
}
