package no.qualaza.foglight.domain;

/**
 * The vector class handles 2D vectors in the equatorial plane.
 *
 * Notes:
 * <ul>
 * <li>Vector class is mutable.</li>
 * <li>Operations and calculations expects the vectors in 2D XY-plane
 * (East -> X, North -> Y)</li>
 * </ul>
 */
public final class EuclideanVector {

    /**
     * Absolute tolerance used only by equals. It is not scaled to the size of the components.
     */
    private static final double PRECISION = 0.0000000001;

    /**
     * Mutable, so hashCode changes with setX, setY and setXY.
     */
    private double x;
    private double y;

    /**
     * Create a instance of the Vector class.
     *
     * @param x x value
     * @param y y value
     */
    public EuclideanVector(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Gets the horizontal component.
     * @return The horizontal component.
     */
    public double getX() {
        return x;
    }

    /**
     * Sets the horizontal component.
     * @param x The horizontal component.
     */
    public void setX(final double x) {
        this.x = x;
    }

    /**
     * Gets the vertical component.
     * @return The y component.
     */
    public double getY() {
        return y;
    }

    /**
     * Sets the vertical component.
     * @param y The y component.
     */
    public void setY(final double y) {
        this.y = y;
    }

    /**
     * Sets this vector's components.
     * @param x The horizontal component.
     * @param y The vertical component.
     */
    public void setXY(final double x, final double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The magnitude is the length of the vector. Magnitude is calculated using Pythagoras' theorem.
     * @return The magnitude of the vector.
     */
    public double getMagnitude() {
        // The squares overflow to Infinity for components beyond roughly 1e154.
        return Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));
    }

    /**
     * Gets the angle between this vector and another in radians.
     *
     * @param other The other vector.
     * @return The angle in radians, or NaN if either vector has zero length.
     */
    public double getAngle(EuclideanVector other) {
        return angle(this, other);
    }

    /**
     * Calculates the dot product of this vector and another.
     * @param other The other vector.
     * @return The dot product of this vector and another.
     */
    public double dotProduct(EuclideanVector other) {
        return dotProduct(this, other);
    }

    /**
     * Normalizes this vector and returns the result in a new vector.
     * @return The normalized vector.
     */
    public EuclideanVector normalize() {
        return normalize(this);
    }

    @Override
    public String toString() {
        return "Vector{" + "x=" + x + ", y=" + y + '}';
    }

    /**
     * Multiplies Vector1 with a Scalar and stores the result in a new vector.
     * @param vec1 The vector to multiply.
     * @param scalar The scalar to multiply vec1 with.
     * @return The multiplied vector.
     */
    public static EuclideanVector multiply(final EuclideanVector vec1, final double scalar) {
        final double tempX = vec1.x * scalar;
        final double tempY = vec1.y * scalar;
        return new EuclideanVector(tempX, tempY);
    }

    /**
     * Divides Vector1 with a Scalar and stores the result in a new vector.
     * @param vec1 The vector to divide.
     * @param scalar The scalar to divide vec1 with.
     * @return vec1 / scalar.
     */
    public static EuclideanVector divide(final EuclideanVector vec1, final double scalar) {
        // A zero scalar gives Infinity or NaN components rather than an exception.
        final double tempX = vec1.x / scalar;
        final double tempY = vec1.y / scalar;
        return new EuclideanVector(tempX, tempY);
    }

    /**
     * Adds Vector1 and Vector2 and stores the result in a new vector.
     * @param vec1 The first vector.
     * @param vec2 The second vector.
     * @return The sum vector.
     */
    public static EuclideanVector add(final EuclideanVector vec1, final EuclideanVector vec2) {
        final double tempX = vec1.x + vec2.x;
        final double tempY = vec1.y + vec2.y;
        return new EuclideanVector(tempX, tempY);
    }

    /**
     * Substract Vector2 from Vector1 and returns the result in a new vector.
     * @param vec1 The first vector.
     * @param vec2 The second vector.
     * @return The difference vector.
     */
    public static EuclideanVector substract(final EuclideanVector vec1, final EuclideanVector vec2) {
        final double tempX = vec1.x - vec2.x;
        final double tempY = vec1.y - vec2.y;
        return new EuclideanVector(tempX, tempY);
    }

    /**
     * Substract Vector2 from Vector1, and returns the result in target vector.
     * @param vec1 The first vector.
     * @param vec2 The second vector.
     * @param target The target vector.
     */
    public static void substract(final EuclideanVector vec1, final EuclideanVector vec2, EuclideanVector target) {
        // target may be vec1 or vec2, since both differences are computed before setXY.
        target.setXY(vec1.x - vec2.x, vec1.y - vec2.y);
    }

    /**
     * The angle between the two normalized vectors.
     * @param vec1 The first vector.
     * @param vec2 The second vector.
     * @return The angle between the two vectors in radians, acos(dotProduct) or Nan if either vector has length zero.
     */
    public static double angle(final EuclideanVector vec1, final EuclideanVector vec2) {
        // Result is in [0, π] and carries no turning direction, e.g. (1,0) and (0,1) give π/2.
        return Math.acos(dotProduct(normalize(vec1), normalize(vec2)));
    }

    /**
     * The dot product between the two vectors.
     * @param vec1 The first vector.
     * @param vec2 The second vector.
     * @return The dot product between the two vectors.
     */
    public static double dotProduct(final EuclideanVector vec1, final EuclideanVector vec2) {
        return vec1.x * vec2.x + vec1.y * vec2.y;
    }

    /**
     * Normalize a vector.
     * @param vec The vector to normalize.
     * @return The normalized vector.
     */
    public static EuclideanVector normalize(final EuclideanVector vec) {
        // For a zero vector the norm is Infinity and 0 * Infinity is NaN, so the result is (NaN,
        // NaN).
        final double norm = 1.0 / vec.getMagnitude();
        final double tempX = vec.x * norm;
        final double tempY = vec.y * norm;
        return new EuclideanVector(tempX, tempY);
    }

    /**
     * Calculates the projection of point P on line segment AB.
     * This may be a perpendicular projection or a projection down on the nearest point A or B.
     *
     * @param vecA Start of line segment.
     * @param vecB End of line segment.
     * @param vecP Point outside line segment.
     * @param insideSegment constraints the calculation to only calculate the nearest point within the line segment AB.
     * @return The nearest point.
     */
    public static EuclideanVector calculateClosestPoint(final EuclideanVector vecA, final EuclideanVector vecB, final EuclideanVector vecP,
            final boolean insideSegment) {

        final EuclideanVector vc = substract(vecB, vecA);

        // t is 0 at A and 1 at B, e.g. A(0,0), B(10,0), P(4,3) gives t = 40 / 100 = 0.4, so the
        // point is (4,0). If A equals B, t is 0/0 = NaN, both comparisons fail and the result is
        // (NaN, NaN).
        final double t = substract(vecP, vecA).dotProduct(vc) / (Math.pow(vc.x, 2) + Math.pow(vc.y, 2));

        if (insideSegment) {
            if (t < 0) {
                // Returns the argument object itself, not a copy, so changing the result changes
                // vecA or vecB.
                return vecA;
            } else if (t > 1) {
                return vecB;
            } else {
                return add(multiply(vc, t), vecA);
            }
        } else {
            return add(multiply(vc, t), vecA);
        }
    }

    /**
     * Calculates the projection of point P on line segment AB.
     * This may be a perpendicular projection or a projection down on the nearest point A or B.
     *
     * @param vecA Start of line segment.
     * @param vecB End of line segment.
     * @param vecP Point outside line segment.
     * @param insideSegment constraints the calculation to only calculate the nearest point within the line segment AB.
     * @param result Receives the nearest point.
     */
    public static void calculateClosestPoint(final EuclideanVector vecA, final EuclideanVector vecB, final EuclideanVector vecP,
                                                   final boolean insideSegment, EuclideanVector result) {

        // Allocation-free variant. result may be any of the inputs, since all reads happen before
        // the single setXY.
        final double vcHorizontal = vecB.x - vecA.x;
        final double vcVertical = vecB.y - vecA.y;

        final double t = ((vecP.x - vecA.x) * vcHorizontal + (vecP.y - vecA.y) * vcVertical) / (Math.pow(vcHorizontal, 2) + Math.pow(vcVertical, 2));

        if (insideSegment) {
            if (t < 0) {
                // Copies components into result, unlike the other overload, which returns vecA
                // itself.
                result.setXY(vecA.x, vecA.y);
                return;
            } else if (t > 1) {
                result.setXY(vecB.x, vecB.y);
                return;
            }
        }
        result.setXY(vcHorizontal * t + vecA.x , vcVertical * t + vecA.y);
    }

    /**
     * Compares the components of two vectors within a small precision.
     * @param o The other object.
     * @return If the vectors are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EuclideanVector vector = (EuclideanVector) o;

        // Equality within a tolerance is not transitive: a can equal b and b equal c while a
        // differs from c.
        boolean xEquals = Math.abs(x - vector.x) <= PRECISION;
        boolean yEquals = Math.abs(y - vector.y) <= PRECISION;

        return xEquals && yEquals;
    }

    @Override
    public int hashCode() {
        // Both 0.0 and -0.0 compare equal to +0.0, so both hash to 0, matching equals.
        long temp = x != +0.0d ? Double.doubleToLongBits(x) : 0L;
        int result = (int) (temp ^ (temp >>> 32));
        temp = y != +0.0d ? Double.doubleToLongBits(y) : 0L;
        return 31 * result + (int) (temp ^ (temp >>> 32));
    }
}
