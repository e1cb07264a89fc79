package no.qualaza.foglight.domain;

/**
 * Helper methods for working with vectors between positions.
 */
public final class VectorUtils {

   private VectorUtils() {
   }

   /**
    * Creates a vector starting in <code>p</code> and ending at <code>q</code>.
    * @param p starting position
    * @param q ending position
    * @return a vector representing the line from <code>p</code> to <code>q</code>
    */
   public static EuclideanVector createVectorBetweenPositions(Position p, Position q) {

      // Easting is used as x and northing as y. The vector points from p to q.
      return new EuclideanVector(q.getEasting() - p.getEasting(), q.getNorthing() - p.getNorthing());
   }

   /**
    * Get the angle of the <code>vector</code> relative to true north in the N-E-A system. The angle will be returned
    * in the range <code>(-PI, PI]</code>.
    * @param vector the vector to use in the angle calculation
    * @return angle relative to true north in the N-E-A system
    */
   public static double getAngleRelativeToTrueNorth(EuclideanVector vector) {

      // angle() is unsigned, so alpha alone cannot tell east from west. The sign is applied below.
      double alpha = EuclideanVector.angle(vector, new EuclideanVector(0.0, 1.0));

      // angles are measured clockwise relative to positive Y (north) in the NEA (north east altitude) system
      // whereas rotations are counterclockwise and follows the right hand rule, therefore we need to invert
      if (vector.getX() < 0) {
         // For example, (-1, 0), pointing west, gives alpha = PI/2 and returns -PI/2. (0, -1),
         // pointing south, has x = 0 and keeps PI.
         return -alpha;
      }

      return alpha;
   }

   /**
    * Creates a vector from a position with known course. The direction of the vector will be the
    * position's course and its length will equal 1. Note that the returned vector will have its
    * origin in zero due to the length and direction of a vector does not depend on the origin.
    * @param position The position
    * @return A vector describing the direction of the Position's course.
    */
   public static EuclideanVector createVectorFromPositionAndCourse(Position position) {
      // A course is required because the vector direction is taken from it alone.
      if (!position.hasCourse()) {
         throw new IllegalArgumentException("Course must be set.");
      }
      double RadianDirection = CourseUtils.courseToRadians(position.getCourse());
      
      // The unit step is added to the position's coordinates and subtracted again in
      // createVectorBetweenPositions. The result has length about 1, with rounding growing for
      // large coordinates.
      double xTargetWithOriginAtPosition = 1.0 * Math.cos(RadianDirection) + position.getEasting();
      double yTargetWithOriginAtPosition = 1.0 * Math.sin(RadianDirection) + position.getNorthing();
      
      Position fakeTarget = new Position(xTargetWithOriginAtPosition, yTargetWithOriginAtPosition);
     
      return VectorUtils.createVectorBetweenPositions(position, fakeTarget);
   }
}
