/*
 * Lists the supported speed units; value() is the row and column index into the Speed conversion
 * table, and toString prints the short abbreviation.
 */
package no.qualaza.foglight.domain;

/**
 * Enumeration of common speed units.
 */
public enum SpeedUnit {
   MeterPerSecond(0, "ms"),
   Knots(1, "kt"),
   KilometerPerHour(2, "kph");

   private final int value;
   private final String abbreviation;

   SpeedUnit(int value, String abbreviation) {
      this.value = value;
      this.abbreviation = abbreviation;
   }

   public int value() {
      return value;
   }

   @Override
   public String toString() {
      return abbreviation;
   }
}
