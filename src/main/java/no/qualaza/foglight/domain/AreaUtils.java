package no.qualaza.foglight.domain;

/**
 * This class contain functions for creating and converting areas.
 *
 */
public final class AreaUtils {
    /**
     * Side length of one area, in the same units as easting/northing. Distances below are
     * multiplied by it to get meters.
     */
    private static final int AREA_SIZE = 1000;

    /**
     * The north index must fit a signed 16-bit value, since it occupies the low half of the id.
     */
    private static final int MAX_VALUE = 32767;
    private static final int MIN_VALUE = -MAX_VALUE;

    private AreaUtils() {
    }

    /**
     * Gets an area id for a position.
     * @param easting A easting value.
     * @param northing A northing value.
     * @return An area id.
     */
    public static int getAreaIdForPosition(final double easting, final double northing) {
        final int[] indexes = getEastAndNorthAreaIndex(easting, northing);
        return encodeAreaId(indexes[0], indexes[1]);
    }

    /**
     * Creates a bounding box for a area id.
     * @param areaId The area id.
     * @return A MapBox for the area id.
     */
    public static MapBox createMapBoxFromAreaId(final int areaId) {
        final int[] indexes = decodeAreaId(areaId);
        final int east = indexes[0];
        final int north = indexes[1];

        // E.g. east 5, north -2 gives easting 5000..6000 and northing -2000..-1000.
        final double minEasting = (double) east * AREA_SIZE;
        final double minNorthing = (double) north * AREA_SIZE;
        final double maxEasting = minEasting + AREA_SIZE;
        final double maxNorthing = minNorthing + AREA_SIZE;

        return new MapBox(minEasting, minNorthing, maxEasting, maxNorthing);
    }

    /**
     * Gets the area id a index value away.
     * @param areaId The area to start from.
     * @param eastIndexDelta Number of areas to move east.
     * @param northIndexDelta Number of areas to move north.
     * @return The relative area id.
     */
    public static int getRelativeAreaId(final int areaId, final int eastIndexDelta, final int northIndexDelta) {
        final int[] indexes = decodeAreaId(areaId);
        return encodeAreaId(indexes[0] + eastIndexDelta,
                indexes[1] + northIndexDelta);
    }

    private static int[] getEastAndNorthAreaIndex(double easting, double northing) {
        // floor sends negative coordinates to the lower index, e.g. easting -1 gives index -1, not
        // 0.
        return new int[] {
                (int) Math.floor(easting / AREA_SIZE),
                (int) Math.floor(northing / AREA_SIZE) };
    }

    public static int encodeAreaId(final int eastIndex, final int northIndex) {
        if (northIndex > MAX_VALUE || northIndex < MIN_VALUE)
            throw new IllegalArgumentException("North index out of range. North indes is " + northIndex + "Max/Min is " + MAX_VALUE + "/" + MIN_VALUE);
        // id = east * 65536 + north. A negative north borrows from the east half, e.g. east 5,
        // north -2 gives 327680 - 2 = 327678. East is unchecked; only -32768..32767 survives the
        // shift.
        return ((eastIndex << 16) + (northIndex));
    }

    public static int[] decodeAreaId(final int areaId) {
        // Adding 32768 rounds to the nearest multiple of 65536, so a negative north is undone.
        // E.g. (327678 + 32768) >> 16 = 5, and north = 327678 - 327680 = -2.
        final int east = (areaId + 32768) >> 16;
        final int north = areaId - (east << 16);
        return new int[] { east, north };
    }

    /**
     * Gets the distance between two area id in meter
     * @param areaA A area id.
     * @param areaB A other area id.
     * @return The distance between the two area id's in meter.
     */
    public static double getDistanceBetweenAreas(final int areaA, final int areaB) {
        int[] decodedIdA = decodeAreaId(areaA);
        int[] decodedIdB = decodeAreaId(areaB);

        final EuclideanVector vec = new EuclideanVector(decodedIdA[0] - decodedIdB[0], decodedIdA[1] - decodedIdB[1]);

        // Measured between area indexes, i.e. center to center. Areas 3 east and 4 north apart
        // give 5 * 1000 = 5000.
        return vec.getMagnitude() * AREA_SIZE;
    }

    public static double getDistanceBetweenAreas(final Position position, final int areaId) {
        return getDistanceBetweenAreas(getAreaIdForPosition(position.getEasting(), position.getNorthing()), areaId);
    }
}
