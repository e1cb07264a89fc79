/*
 * Holds a speed value together with the unit it was given in, and converts it on demand to metres
 * per second, knots or kilometres per hour. Each conversion is one lookup in a table indexed by
 * SpeedUnit.value(), and none of them changes the stored value or unit.
 */
package no.qualaza.foglight.domain;

/**
 * Represents a speed, i.e. distance traveled per time unit. This speed can be represented in several measurements like
 * m/s, km/h and knots.
 */
public class Speed {

   /**
    * Row is the source unit and column the target, both by SpeedUnit.value(); e.g. 10 m/s as km/h
    * is 10 * factors[0][2] = 36.
    */
   private static final double[][] factors = {
         {1D, 1.9438444924406046D, 3.6D},
         {0.5144444444444445D, 1D, 1.852D},
         {0.2777777777777778D, 0.5399568034557235D, 1D}
   };

   private double speed;
   private SpeedUnit unit;

   public Speed(Speed speed) {
      this.speed = speed.speed;
      this.unit = speed.unit;
   }

   public Speed(double speed, SpeedUnit unit) {
      this.speed = speed;
      this.unit = unit;
   }

   public double getMeterPerSecond() {
      return convert(this.speed, this.unit, SpeedUnit.MeterPerSecond);
   }

   public double getKnots() {
      return convert(this.speed, this.unit, SpeedUnit.Knots);
   }

   public double getKilometerPerHour() {
      return convert(this.speed, this.unit, SpeedUnit.KilometerPerHour);
   }

   private static double convert(double inSpeed, SpeedUnit usedUnit, SpeedUnit wantedUnit) {
      return inSpeed * factors[usedUnit.value()][wantedUnit.value()];
   }

   @Override
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (o == null || getClass() != o.getClass()) {
         return false;
      }

      Speed speed1 = (Speed) o;

      return Double.compare(speed1.speed, speed) == 0 && unit == speed1.unit;
   }

   @Override
   public int hashCode() {
      int result;
      long temp;
      // +0.0 and -0.0 both hash to 0 here, while equals tells them apart through Double.compare.
      temp = speed != +0.0d ? Double.doubleToLongBits(speed) : 0L;
      result = (int) (temp ^ (temp >>> 32));
      result = 31 * result + unit.hashCode();
      return result;
   }

   @Override
   public String toString() {
      return String.format("%.1f %s", speed, unit);
   }
}
