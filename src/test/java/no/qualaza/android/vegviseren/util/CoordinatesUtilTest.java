/*
 * Checks that CoordinatesUtil turns one fixed UTM33 position and speed into text in each
 * coordinate system the "coordinate_system" preference can pick. Each call writes the preference
 * first and then builds a new formatter that reads it, so every assertion sees only the system it
 * just set.
 */
package no.qualaza.android.vegviseren.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoordinatesUtilTest {

    /**
     * commit() writes synchronously, so the CoordinatesUtil built on the next line already reads
     * the new system. The speed 57.6 is expected back rounded as "58 km/h", and the northing
     * 6649443.58 as 6649444.
     */
    private static String format(String system) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("coordinate_system", system).commit();
        return new CoordinatesUtil(new SharedPreferenceStorage(RuntimeEnvironment.getApplication()))
                .utm2Text(262560.48, 6649443.58, 57.6);
    }

    @Test
    public void formatsAPositionInEachCoordinateSystem() {
        // Fixing the default locale keeps the decimal point in "59.913900" and the seconds; a
        // comma-decimal default locale would change the expected strings.
        Locale.setDefault(Locale.US);
        assertEquals("UTM33: Ø:262560 N: 6649444  58 km/h", format("UTM33"));
        assertEquals("Lat: 59.913900 Lon: 10.752200  58 km/h", format("latlon"));
        assertEquals("59° 54' 50.04\"N 10° 45' 7.92\"E  58 km/h", format("dms"));
        assertEquals("59° 54.834'N 10° 45.132'E  58 km/h", format("DM"));
        assertEquals("UTM32: Ø:597980 N: 6643119  58 km/h", format("UTM32"));
        // Only the prefix is checked for zones 34 and 35, since the position lies outside them.
        assertTrue(format("UTM34").startsWith("UTM34: "));
        assertTrue(format("UTM35").startsWith("UTM35: "));
        // The first argument is the failure message; the check is that an unrecognised system name
        // gives exactly the UTM33 text.
        assertEquals("unknown systems fall back to UTM33", format("UTM33"), format("mercator"));
    }
}
