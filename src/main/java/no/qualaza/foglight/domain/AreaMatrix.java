package no.qualaza.foglight.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Every area matrix contain 9 area ids around a certain area.
 */
public class AreaMatrix implements Iterable<Integer> {
    /**
     * Row by row from the north: 0-2 is the row north of the center, 3-5 the center row (west to
     * east), 6-8 the row to the south.
     */
    public static final int TOP_LEFT        = 0;
    public static final int TOP             = 1;
    public static final int TOP_RIGHT       = 2;
    public static final int LEFT            = 3;
    public static final int CENTER          = 4;
    public static final int RIGHT           = 5;
    public static final int BOTTOM_LEFT     = 6;
    public static final int BOTTOM          = 7;
    public static final int BOTTOM_RIGHT    = 8;

    private static final int MATRIX_SIZE = 9;

    private final int[] matrix = new int[MATRIX_SIZE];

    /**
     * The index must be 0..8, or an ArrayIndexOutOfBoundsException is thrown.
     */
    public final int get(int index) {
        return matrix[index];
    }

    public final void set(int index, int areaId) {
        matrix[index] = areaId;
    }

    /**
     * Returns an area matrix for the given position.
     * @param easting east position.
     * @param northing north position.
     * @return An area matrix for the position.
     */
    public static AreaMatrix getAreaMatrixForPosition(double easting, double northing) {
        return getAreaMatrixForAreaId(AreaUtils.getAreaIdForPosition(easting, northing));
    }

    /**
     * Gets an area matrix for the given area id.
     * @param areaId The area id.
     * @return An area matrix for the area.
     */
    public static AreaMatrix getAreaMatrixForAreaId(int areaId) {
        AreaMatrix matrix = new AreaMatrix();
        // "Top" means north index +1 and "left" means east index -1. Neighbours past the north
        // index limit throw from encodeAreaId.
        matrix.set(TOP_LEFT, getRelativeAreaId(areaId, -1, 1));
        matrix.set(TOP, getRelativeAreaId(areaId, 0, 1));
        matrix.set(TOP_RIGHT, getRelativeAreaId(areaId, 1, 1));
        matrix.set(LEFT, getRelativeAreaId(areaId, -1, 0));
        matrix.set(CENTER, areaId);
        matrix.set(RIGHT, getRelativeAreaId(areaId, 1, 0));
        matrix.set(BOTTOM_LEFT, getRelativeAreaId(areaId, -1, -1));
        matrix.set(BOTTOM, getRelativeAreaId(areaId, 0, -1));
        matrix.set(BOTTOM_RIGHT, getRelativeAreaId(areaId, 1, -1));
        return matrix;
    }

    private static int getRelativeAreaId(final int areaId, final int eastIndexDelta,
                                         final int northIndexDelta) {
        return AreaUtils.getRelativeAreaId(areaId, eastIndexDelta, northIndexDelta);
    }

    @Override
    public Iterator<Integer> iterator() {
        // Iterates over a copy in index order, so later set calls do not affect a running
        // iteration.
        List<Integer> areas = new ArrayList<>();
        for (int areaId : matrix)
            areas.add(areaId);

        return areas.iterator();
    }
}
