/*
 * Immutable result of projecting a position onto a curve: the projected easting and northing, an
 * optional altitude, and the distance in meters along the curve from its start. The three-argument
 * constructor marks the altitude as absent and stores 0; the four-argument one marks it present.
 * Callers should check hasAltitude before relying on getAltitude. equals and hashCode both use all
 * five fields.
 */
package no.qualaza.foglight.domain;

/**
 * Contains data that are the result of mapping a position to a curve.
 */
public class MappedPoint
{
  private final double easting;
  private final double northing;
  private final double altitude;
  /**
   * Separates a real altitude of 0 from no altitude, since both store 0 in the altitude field.
   */
  private final boolean hasAltitude;
  private final double meter;

  public MappedPoint(double easting, double northing, double meter)
  {
    this.easting = easting;
    this.northing = northing;
    this.meter = meter;
    this.altitude = 0;
    this.hasAltitude = false;
  }

  public MappedPoint(double easting, double northing, double altitude, double meter)
  {
    this.easting = easting;
    this.northing = northing;
    this.altitude = altitude;
    this.hasAltitude = true;
    this.meter = meter;
  }

  public double getEasting()
  {
    return easting;
  }

  public double getNorthing()
  {
    return northing;
  }

  public double getAltitude()
  {
    return altitude;
  }

  public boolean hasAltitude()
  {
    return hasAltitude;
  }

  public double getMeterValueFromStartOfCurve()
  {
    return meter;
  }

  @Override
  public String toString()
  {
    return "MappedPoint{" +
        "easting=" + easting +
        ", northing=" + northing +
        ", altitude=" + altitude +
        ", hasAltitude=" + hasAltitude +
        ", meter=" + meter +
        '}';
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    MappedPoint that = (MappedPoint) o;

    // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==.
    if (Double.compare(that.altitude, altitude) != 0) return false;
    if (Double.compare(that.easting, easting) != 0) return false;
    if (hasAltitude != that.hasAltitude) return false;
    if (Double.compare(that.meter, meter) != 0) return false;
    if (Double.compare(that.northing, northing) != 0) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // A zero value contributes 0. Otherwise the 64 bits are folded to 32 by XOR of the two halves,
    // and each field is added after the running value is multiplied by 31.
    temp = easting != +0.0d ? Double.doubleToLongBits(easting) : 0L;
    result = (int) (temp ^ (temp >>> 32));
    temp = northing != +0.0d ? Double.doubleToLongBits(northing) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = altitude != +0.0d ? Double.doubleToLongBits(altitude) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (hasAltitude ? 1 : 0);
    temp = meter != +0.0d ? Double.doubleToLongBits(meter) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }
}
