/*
 * Holds a UTM northing, easting and zone number, which the shown code never changes after
 * construction.
 */
package no.qualaza.geo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class UtmCoordinates {
    private double northing; 
    private double easting;
    private int zone;

    public UtmCoordinates(double northing, double easting, int zone) {
        this.northing = northing;
        this.easting = easting;
        this.zone = zone;
    }

    public double getEasting() {
        return easting;
    }

    public double getNorthing() {
        return northing;
    }

    public int getZone() {
        return zone;
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps '.' as the decimal separator under any default locale, and two
        // decimals are always printed, so northing 6650000.456, easting 597000 and zone 33 give
        // "6650000.46,597000.00 zone=33".
        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
        return df.format(northing) + "," + df.format(easting) + " zone=" + Integer.toString(zone);
    }
}
