/*
 * Converts a latitude and longitude to UTM, checks easting, northing to half a metre and zone 33,
 * then converts back and expects the original degrees within 1e-7.
 */
package no.qualaza.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    @Test
    public void utm33RoundTrip() {
        UtmCoordinates utm = Converter.toUtm(59.9139, 10.7522);
        assertEquals(262560.48, utm.getEasting(), 0.5);
        assertEquals(6649443.58, utm.getNorthing(), 0.5);
        assertEquals(33, utm.getZone());

        // The reverse call gets only easting and northing, no zone.
        GpsCoordinates back = Converter.toGps(utm.getEasting(), utm.getNorthing());
        assertEquals(59.9139, back.getLatitude(), 1e-7);
        assertEquals(10.7522, back.getLongitude(), 1e-7);
    }
}
