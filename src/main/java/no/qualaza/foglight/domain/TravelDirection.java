package no.qualaza.foglight.domain;

/**
 * The direction a vehicle is travelling relative to the road metering.
 */
public enum  TravelDirection {

   /**
    * Not enough information to determine direction. Can be caused by the vehicle being stationary.
    */
   None,

   /**
    * The vehicle is traveling in the same (increasing) direction as the road metering.
    */
   WithMetering,

   /**
    * The vehicle is traveling in the opposite (decreasing) direction as the road metering.
    */
   AgainstMetering
}
