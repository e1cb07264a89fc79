package no.qualaza.foglight.domain;

import static no.qualaza.foglight.domain.CourseUtils.normalizeCourse;
import static no.qualaza.foglight.domain.CourseUtils.radiansToDegrees;
import static no.qualaza.foglight.domain.VectorUtils.createVectorBetweenPositions;
import static no.qualaza.foglight.domain.VectorUtils.getAngleRelativeToTrueNorth;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class representing speed of a entity between points in time. Note that this wont take into account that
 * an entity has turned in the positions.
 */
public class SpeedAndCourse {

   private static final Logger log = LoggerFactory.getLogger(SpeedAndCourse.class);

   private final double course;
   private final double speed;

   public SpeedAndCourse(double speed, double course) {
      this.speed = speed;
      this.course = course;
   }

   /**
    * Calculates speed and course from previous &amp; current positions in meter per second and degrees.
    * @param previous previous position
    * @param current current position
    */
   public static SpeedAndCourse calculateSpeedAndCourse(Position previous, Position current) {

      // A missing position gives null rather than an exception. Missing times are rejected below.
      if (previous == null || current == null) {
         return null;
      }

      if(!previous.hasTime() || !current.hasTime()) {
         throw new IllegalArgumentException("Positions must have time set.");
      }

      // The duration runs from previous to current, so it is negative, and so is the speed, if
      // current is the earlier position.
      double duration = new Duration(previous.getTime(), current.getTime()).getMillis();
      double timeInSeconds = duration / 1000;
      EuclideanVector vector = createVectorBetweenPositions(previous, current);
      double distance = vector.getMagnitude();

      // Equal times give a zero divisor: Infinity, or NaN when the distance is also 0. For
      // example, 100 m over 8 s gives 12.5 m/s.
      double speedInMeterPerSeconds = distance / timeInSeconds;

      // -1 is the "no course" marker read by hasCourse(). It stays when both positions share
      // easting and northing, since a zero vector has no direction.
      double course = -1;
      if (previous.getEasting() != current.getEasting() || previous.getNorthing() != current.getNorthing()) {
         course = normalizeCourse(radiansToDegrees(getAngleRelativeToTrueNorth(vector)));
      }

      return new SpeedAndCourse(speedInMeterPerSeconds, course);
   }

   /**
    * Calculates speed and course from previous &amp; current positions in meter per second and degrees. This method makes
    * some check for sanity of the positions.
    * @param previous previous position
    * @param current current position
    * @param maxDistance max allowed distance in meters
    * @param minDuration min allowed duration for speed calc in seconds
    * @param maxDuration max allowed duration for speed calc in seconds
    */
   public static SpeedAndCourse calculateSpeedAndCourse(Position previous, Position current, double maxDistance, double minDuration, double maxDuration) {

      if (previous == null || current == null) {
         return null;
      }

      if(!previous.hasTime() || !current.hasTime()) {
         throw new IllegalArgumentException("Positions must have time set.");
      }

      double duration = new Duration(previous.getTime(), current.getTime()).getMillis();
      double timeInSeconds = duration / 1000;
      EuclideanVector vector = createVectorBetweenPositions(previous, current);
      double distance = vector.getMagnitude();

      // The bounds are inclusive. This runs before the division, so a minDuration above 0 keeps a
      // zero time out of it.
      if (timeInSeconds > maxDuration || timeInSeconds < minDuration || distance > maxDistance) {
         log.warn("Not calculating speed or course, positions did not pass sanity check d={} t={}", distance, timeInSeconds);
         log.warn("Previous={} Current={}", previous.getTime(), current.getTime());
         return null;
      }

      double speedInMeterPerSeconds = distance / timeInSeconds;

      double course = -1;
      if (previous.getEasting() != current.getEasting() || previous.getNorthing() != current.getNorthing()) {
         course = normalizeCourse(radiansToDegrees(getAngleRelativeToTrueNorth(vector)));
      }

      return new SpeedAndCourse(speedInMeterPerSeconds, course);
   }

   public double getSpeed() {
      return speed;
   }

   public double getCourse() {
      return course;
   }

   /**
    * The exact comparison only works because -1 is assigned directly as the marker.
    */
   public boolean hasCourse() {
      return course != -1;
   }
}
