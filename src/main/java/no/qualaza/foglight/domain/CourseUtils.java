package no.qualaza.foglight.domain;

/**
 * Contains helper operations for course.
 *
 */
public final class CourseUtils {
    private static final double FULL_CIRCLE = 360.0;
    private static final double HALF_CIRCLE = 180.0;

    private CourseUtils() {
    }

    public static CardinalDirection getCardinalDirection(double course) {
        // The 22.5° shift centers each sector on its heading, e.g. 350 becomes 12.5 (North) and 30
        // becomes 52.5 (NorthEast).
        course = normalizeCourse(course + 22.5);
        int dir = (int) Math.floor(course / 45);

        // dir is 0..7 for ordinary courses. A normalized value of exactly 360, which a tiny
        // negative course can round to, reaches the default. NaN casts to 0 and gives North.
        switch (dir) {
            case 0:
                return CardinalDirection.North;
            case 1:
                return CardinalDirection.NorthEast;
            case 2:
                return CardinalDirection.East;
            case 3:
                return CardinalDirection.SouthEast;
            case 4:
                return CardinalDirection.South;
            case 5:
                return CardinalDirection.SouthWest;
            case 6:
                return CardinalDirection.West;
            case 7:
                return CardinalDirection.NorthWest;
            default:
                throw new IllegalArgumentException("Invalid course");
        }
    }

    public static String formatCardinalDirection(final CardinalDirection cardinalDirection) {
        switch (cardinalDirection) {
            case North: return "N";
            case NorthEast: return "NE";
            case East: return "E";
            case SouthEast: return "SE";
            case South: return "S";
            case SouthWest: return "SW";
            case West: return "W";
            case NorthWest: return "NW";
            default: throw new IllegalArgumentException("Invalid cardinal direction.");
        }
    }

    /**
     * Calculates radians from course (in degrees) using the following parameters:
     * <ul>
     * <li>0 degrees = PI/2 radians.</li>
     * <li>90 degrees = 0 radians.</li>
     * <li>and so on ...</li>
     * </ul>
     *
     * @param course the course in degrees to convert to radians.
     * @return the radian equivalent of the degrees given.
     */
    public static double courseToRadians(double course) {
        // 0° gives 2.5π, wrapped to π/2, and 90° gives 2π, wrapped to 0. A single wrap keeps the
        // result in [0, 2π) only for courses in (-270, 450].
        double result = 2 * Math.PI - degreesToRadians(course) + Math.PI * 0.5;
        return result >= 2 * Math.PI ? result - 2 * Math.PI : result;
    }

    /**
     * Calculates course (in degrees)from radians using the following parameters:
     * <ul>
     * <li>0 degrees = PI/2 radians.</li>
     * <li>90 degrees = 0 radians.</li>
     * <li>and so on ...</li>
     * </ul>
     *
     * @param radian the radian to convert to degrees (course form).
     * @return the course equivalent of the radians given.
     */
    public static double radiansToCourse(double radian) {
        // π/2 gives 360, wrapped to 0, and 0 gives 450, wrapped to 90. A single wrap covers only
        // radians in (-1.5π, 2.5π].
        double result = radiansToDegrees(2 * Math.PI - (radian - Math.PI * 0.5));
        return result >= FULL_CIRCLE ? result - FULL_CIRCLE : result;
    }

    /**
     * Normalizes course so that its based on 360 degrees.
     *
     * @param course any positive or negative course.
     * @return a course in the range [0;360] degrees.
     */
    public static double normalizeCourse(double course) {
        // Java % keeps the dividend's sign, hence the +360, e.g. -30 becomes 330 and 725 becomes
        // 5.
        double result = course % FULL_CIRCLE;
        return result < 0 ? result + FULL_CIRCLE : result;
    }

    /**
     * Normalizes radians so that its based on 360 degrees (eg. 0, 0, Pi, -Pi, 2Pi, 3Pi, -2Pi, -3Pi etc. is normalized).
     *
     * @param radian any positive or negative radian.
     * @return a radian in the range [0,2&#960].
     */
    public static double normalizeRadians(double radian) {
        // Same sign correction as normalizeCourse, e.g. -π/2 becomes 1.5π.
        double result = radian % (2 * Math.PI);

        return result < 0 ? result + 2 * Math.PI : result;
    }

    /**
     * Converts degrees to radians.
     *
     * @param degree the degree value to convert.
     * @return the degree value converted to radians.
     */
    public static double degreesToRadians(final double degree) {
        return Math.PI / HALF_CIRCLE * degree;
    }

    /**
     * Converts radians to degrees.
     *
     * @param radian the radian value to convert.
     * @return the radian value converted to degrees.
     */
    public static double radiansToDegrees(final double radian) {
        return radian / (Math.PI / HALF_CIRCLE);
    }
}
