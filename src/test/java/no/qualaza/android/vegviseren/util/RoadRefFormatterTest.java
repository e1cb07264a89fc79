/*
 * Writes one TimestampedRoadRef as a CSV line with ";" as separator and parses it back, checking
 * that road number, meter and easting survive. The reference is built with a null among its
 * fields, so the line must still parse with that field empty.
 */
package no.qualaza.android.vegviseren.util;

import static org.junit.Assert.assertEquals;

import no.qualaza.android.vegviseren.Fixes;
import no.qualaza.android.vegviseren.service.parcel.IntersectionSideAreaData;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoadRefFormatterTest {

    @Test
    public void aCsvLineWithoutAStreetNameReadsBack() {
        // The RoadParcel carries road number 150 and the meter is 1400; these two values and the
        // easting are what the read-back line is checked for.
        RoadRefParcel ringveien = new RoadRefParcel(new RoadParcel(3, 1, "R", "V", 150, RoadParcel.TrafficType.K), 2, 1, 1400,
                null, 0, new IntersectionSideAreaData(), RoadRefParcel.RoadRefType.MAIN_ROAD);
        TimestampedRoadRef saved = new TimestampedRoadRef(ringveien, new PositionParcel(Fixes.N, 262500, 0), 1000L, "Oslo", "Oslo");
        // The writer takes a format name ("new_system_long") as well as the separator, while the
        // reader takes only the line and the separator.
        String line = RoadRefFormatter.timestampedRoadRefToCSV(saved, ";", "new_system_long");
        TimestampedRoadRef read = RoadRefFormatter.csvToTimestampedRoadRef(line, ";");
        assertEquals(150, read.getNumber());
        assertEquals(1400, read.getMeter());
        // The easting goes through text, so it is compared within 1.0 rather than exactly.
        assertEquals(262500, read.getEasting(), 1.0);
    }
}
