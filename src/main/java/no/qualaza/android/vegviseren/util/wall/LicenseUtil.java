/*
 * Stores licence data in a private SharedPreferences file named "license": the key last sent and,
 * for a verified licence, its raw JWT, type, device id, expiry and user details. storeLicense
 * writes all of these in one apply, and getLicenseInfo rebuilds a License from them, treating the
 * JWT entry as the sign that a licence is stored. setLicenseKey writes only the key, so a key can
 * exist with no licence; wipeCache removes both.
 */
package no.qualaza.android.vegviseren.util.wall;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Instant;

import no.qualaza.android.vegviseren.util.wall.model.License;
import no.qualaza.android.vegviseren.util.wall.model.LicenseType;
import no.qualaza.android.vegviseren.util.wall.model.User;

/**
 * Keeps the licence key last used and the verified licence, in a preference file of their own.
 */
public final class LicenseUtil {

    private static final String PREFERENCES = "license";
    private static final String KEY = "license_key";
    private static final String JWT = "jwt";
    private static final String TYPE = "type";
    private static final String DEVICE = "device_id";
    /**
     * Holds -1 for a licence with no expiry.
     */
    private static final String EXPIRES = "expires";
    private static final String NAME = "name";
    private static final String COMPANY = "company";
    private static final String EMAIL = "email";
    private static final String PHONE = "phone";

    private LicenseUtil() {
    }

    private static SharedPreferences preferences(Context context) {
        // Every method uses this one file, opened with MODE_PRIVATE.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The licence key last sent to the server, or null. */
    public static String getLicenseKey(Context context) {
        return preferences(context).getString(KEY, null);
    }

    public static void setLicenseKey(Context context, String key) {
        // apply updates memory at once and writes to disk in the background.
        preferences(context).edit().putString(KEY, key).apply();
    }

    /** Stores a licence whose JWT has been verified. */
    public static void storeLicense(Context context, License license) {
        User user = license.getUser();
        // A null type is written as a null string, which SharedPreferences treats as removing the
        // entry. The user must be non-null, since its four fields are read unguarded.
        preferences(context).edit()
                .putString(KEY, license.getLicenseKey())
                .putString(JWT, license.getJwtAsString())
                .putString(TYPE, license.getLicenseType() == null ? null : license.getLicenseType().apiValue())
                .putString(DEVICE, license.getDeviceId())
                .putLong(EXPIRES, license.expires() ? license.getExpireTime().toEpochMilli() : -1)
                .putString(NAME, user.getName())
                .putString(COMPANY, user.getCompany())
                .putString(EMAIL, user.getEmailAddress())
                .putString(PHONE, user.getPhoneNumber())
                .apply();
    }

    /** The stored licence, or null when none is stored. */
    public static License getLicenseInfo(Context context) {
        SharedPreferences preferences = preferences(context);
        // The JWT entry is the marker; a key stored by setLicenseKey alone still gives null.
        if (!preferences.contains(JWT)) {
            return null;
        }
        // -1, stored for no expiry or when the entry is missing, is read back as a null expire
        // time.
        long expires = preferences.getLong(EXPIRES, -1);
        // Missing user fields become empty strings, not null.
        User user = new User(preferences.getString(NAME, ""), preferences.getString(COMPANY, ""),
                preferences.getString(EMAIL, ""), preferences.getString(PHONE, ""));
        return new License(preferences.getString(KEY, null), preferences.getString(JWT, null),
                LicenseType.fromApiValue(preferences.getString(TYPE, null)), preferences.getString(DEVICE, null),
                expires < 0 ? null : Instant.ofEpochMilli(expires), user);
    }

    /** Removes the stored key and licence. */
    public static void wipeCache(Context context) {
        // Clears the whole file, including the key last used.
        preferences(context).edit().clear().apply();
    }
}
