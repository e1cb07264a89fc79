/*
 * Mutable point in easting and northing with optional altitude, course, speed and time. Each
 * optional value has a presence flag set by its constructors and setters, except speed, whose
 * presence is just whether it is non-null. The copy constructor gives the new instance its own
 * Speed but shares the Joda-Time DateTime, which is immutable. toString prints northing before
 * easting, calculateDistance measures horizontal distance only, and equals and hashCode cover
 * every field including the flags.
 */
package no.qualaza.foglight.domain;

import java.text.DecimalFormat;

import org.joda.time.DateTime;

/**
 * Contains position data.
 *
 */
public class Position
{
  private double easting;
  private double northing;
  private double altitude;
  private boolean hasAltitude;
  private double course;
  private Speed speed;
  private boolean hasCourse;
  private DateTime time;
  private boolean hasTime;

  /**
   * The copy constructor.
   *
   * @param position The position.
   */
  public Position(Position position)
  {
    // position must be non-null; primitive fields and flags are copied directly.
    this.altitude = position.altitude;
    this.course = position.course;
    this.easting = position.easting;
    this.hasAltitude = position.hasAltitude;
    this.hasCourse = position.hasCourse;
    this.hasTime = position.hasTime;
    this.northing = position.northing;
    // A fresh Speed keeps later changes to the copy's speed apart from the source. A null speed
    // stays null.
    if (position.speed != null)
    {
      this.speed = new Speed(position.speed);
    }
    this.time = position.time;
  }

  /**
   * Only easting and northing are set. Altitude and course read 0 with their flags false, and
   * speed and time stay null.
   */
  public Position(double easting, double northing)
  {
    this.easting = easting;
    this.northing = northing;
  }

  public Position(double easting, double northing, double altitude)
  {
    this.easting = easting;
    this.northing = northing;
    this.altitude = altitude;
    this.hasAltitude = true;
  }

  public Position(double easting, double northing, double altitude, double course, Speed speed)
  {
    this.easting = easting;
    this.northing = northing;
    this.altitude = altitude;
    this.course = course;
    this.speed = speed;
    this.hasAltitude = true;
    this.hasCourse = true;
  }

  public Position(double easting, double northing, double altitude, double course, Speed speed, DateTime time)
  {
    this.easting = easting;
    this.northing = northing;
    this.altitude = altitude;
    this.course = course;
    this.speed = speed;
    this.time = time;
    this.hasAltitude = true;
    this.hasCourse = true;
    this.hasTime = true;
  }

  public double getEasting()
  {
    return easting;
  }

  public void setEasting(double easting)
  {
    this.easting = easting;
  }

  public double getNorthing()
  {
    return northing;
  }

  public void setNorthing(double northing)
  {
    this.northing = northing;
  }

  public double getAltitude()
  {
    return altitude;
  }

  public boolean hasAltitude()
  {
    return hasAltitude;
  }

  public void setAltitude(double altitude)
  {
    this.altitude = altitude;
    // Setting a value marks it present, and no setter clears the flag again.
    this.hasAltitude = true;
  }

  public double getCourse()
  {
    return course;
  }

  public void setCourse(double course)
  {
    this.course = course;
    this.hasCourse = true;
  }

  public boolean hasCourse()
  {
    return hasCourse;
  }

  public Speed getSpeed()
  {
    return speed;
  }

  public void setSpeed(Speed speed)
  {
    // No flag is needed here: hasSpeed reads presence from null, so passing null removes the
    // speed.
    this.speed = speed;
  }

  public boolean hasSpeed()
  {
    return speed != null;
  }

  public DateTime getTime()
  {
    return time;
  }

  public void setTime(DateTime time)
  {
    this.time = time;
    this.hasTime = true;
  }

  public boolean hasTime()
  {
    return hasTime;

  }

  @Override
  public String toString()
  {
    // The pattern always prints two decimals, using the default locale's decimal separator. For
    // example, northing 6650000 and easting 250000.5 with no altitude, speed or course give
    // "6650000.00,250000.50".
    DecimalFormat dcmFmt = new DecimalFormat("0.00");
    StringBuilder sb = new StringBuilder();
    sb.append(dcmFmt.format(northing));
    sb.append(",");
    sb.append(dcmFmt.format(easting));
    if (hasAltitude)
    {
      sb.append(",");
      sb.append(dcmFmt.format(altitude));
    }
    // One space separates the coordinates from the speed and course parts, and each of those parts
    // ends with its own space.
    if (hasSpeed() || hasCourse)
    {
      sb.append(" ");
    }
    if (hasSpeed())
    {
      sb.append("s=");
      sb.append(speed);
      sb.append(" ");
    }

    if (hasCourse)
    {
      sb.append("c=");
      sb.append(course);
      sb.append(" ");
    }

    return sb.toString();

  }

  /**
   * @param target The target position.
   * @return Distance in meters in the XY plane.
   */
  public double calculateDistance(Position target)
  {
    if (target == null)
    {
      throw new IllegalArgumentException("target position is null");
    }
    // Altitude is ignored; only the easting and northing differences form the vector whose
    // magnitude is returned.
    EuclideanVector vector = new EuclideanVector(target.easting - this.easting, target.northing - this.northing);
    return vector.getMagnitude();
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof Position)) return false;

    Position position = (Position) o;

    // Flags are compared as well as values, so a position with altitude 0 and hasAltitude true
    // differs from one with no altitude.
    if (Double.compare(position.altitude, altitude) != 0) return false;
    if (Double.compare(position.course, course) != 0) return false;
    if (Double.compare(position.easting, easting) != 0) return false;
    if (hasAltitude != position.hasAltitude) return false;
    if (hasCourse != position.hasCourse) return false;
    if (hasTime != position.hasTime) return false;
    if (Double.compare(position.northing, northing) != 0) return false;
    if (speed != null ? !speed.equals(position.speed) : position.speed != null) return false;
    if (time != null ? !time.equals(position.time) : position.time != null) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // Mixes the same fields that equals compares, so equal positions get equal hashes.
    temp = easting != +0.0d ? Double.doubleToLongBits(easting) : 0L;
    result = (int) (temp ^ (temp >>> 32));
    temp = northing != +0.0d ? Double.doubleToLongBits(northing) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = altitude != +0.0d ? Double.doubleToLongBits(altitude) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = course != +0.0d ? Double.doubleToLongBits(course) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    result = 31 * result + (speed != null ? speed.hashCode() : 0);
    result = 31 * result + (time != null ? time.hashCode() : 0);
    result = 31 * result + (hasAltitude ? 1 : 0);
    result = 31 * result + (hasCourse ? 1 : 0);
    result = 31 * result + (hasTime ? 1 : 0);
    return result;
  }
}
