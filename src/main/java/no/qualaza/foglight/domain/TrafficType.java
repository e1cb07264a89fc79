/*
 * Maps code "K" to MOTORIZED and "G" to PEDESTRIAN by ordinal, so constant order matters; other
 * codes give null, and a null code throws NullPointerException.
 */
package no.qualaza.foglight.domain;

/**
 * Enumeration of the different traffic types.
 */
public enum TrafficType {
  MOTORIZED,
  PEDESTRIAN;

   private static TrafficType mapFromInt(int trafficType) {
      return TrafficType.values()[trafficType];
   }

   public static TrafficType mapFromString(String trafficType) {
      switch (trafficType) {
         case "K":
            return mapFromInt(0);
         case "G":
            return mapFromInt(1);
         default:
            return null;
      }
   }
}
