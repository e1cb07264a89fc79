/*
 * Provides one device UUID, shared by all instances through a static field. The first constructor
 * call reads it from private shared preferences. When none is stored, it derives one with
 * computeUuid and saves it, so later instances and later app runs return the same value.
 */
package no.qualaza.android.vegviseren.util.wall;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceUuidFactory {
    private static final Logger log = LoggerFactory.getLogger(DeviceUuidFactory.class);
    
    protected static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    /**
     * volatile makes the value set inside the synchronized block visible to threads that test it
     * without locking.
     */
    protected static volatile UUID uuid;

    /**
     * Generates a UUID based on the device, if no UUID already exists
     */
    public DeviceUuidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUuidFactory.class) {
                final SharedPreferences prefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
                final String storedId = prefs.getString(PREF_UNIQUE_ID, null);
                if (storedId != null) {
                    log.debug("Using stored deviceId:{}", storedId);
                    // fromString throws IllegalArgumentException if the stored text is not a UUID.
                    uuid = UUID.fromString(storedId);
                } else {
                    uuid = computeUuid(context);

                    // Write the value out to the prefs as String, so we can read it later
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(PREF_UNIQUE_ID, uuid.toString());
                    // apply writes the preference asynchronously, while the field is already set
                    // for this process.
                    editor.apply();
                    log.debug("Generated UUID:{}", uuid.toString());
                }
            }
        }
    }

    public static UUID computeUuid(Context context) {
        final String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        try {
            final UUID uuid;
            // The Android ID is used unless it is null or equals the one excluded literal;
            // otherwise a random UUID is made, and only the stored preference keeps it stable.
            if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                // Use android id to generate UUID
                log.debug("Using androidId:{} to generate UUID", androidId);
                // nameUUIDFromBytes is deterministic, so the same Android ID always yields the
                // same UUID.
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
            } else {
                // If the androidId is broken, generate a random UUID instead
                log.debug("Generating random UUID");
                uuid = UUID.randomUUID();
            }
            return uuid;
        } catch (UnsupportedEncodingException e) {
            log.warn("Exception generating device UUID", e);
            // The checked encoding exception is rethrown unchecked, so callers see a
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
