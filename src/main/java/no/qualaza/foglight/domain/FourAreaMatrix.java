/*
 * Builds a 2 by 2 block of area ids around a position so that the position lies as near as
 * possible to the block's centre. createMatrixForPosition looks up the area that contains the
 * position and asks that area's MapBox which quadrant the position falls in. It places the
 * containing area in the diagonally opposite cell and fills the other three cells with neighbours
 * found by easting and northing offsets. Cells are then read back through get with the four index
 * constants, and two matrices are equal when every cell holds the same id.
 */
package no.qualaza.foglight.domain;

import java.util.Arrays;

/**
 * The FourAreaMatrix contains information about a collection of 2 by 2 areas, composed so that a given position
 * is as near as possible to the middlepoint of the four areas.
 * The cells are identified as follows:
 * +--+--+
 * |01|11|
 * +--+--+
 * |00|10|
 * +--+--+
 */

public class FourAreaMatrix
{
  public static final int TOP_LEFT = 0;
  public static final int TOP_RIGHT = 1;
  public static final int BOTTOM_LEFT = 2;
  public static final int BOTTOM_RIGHT = 3;

  /**
   * Indexed by the four constants above; a cell that is never assigned keeps the default id 0.
   */
  private final int[] matrix = new int[4];

  public int get(int ix)
  {
    // ix must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException, and set behaves
    // the same way.
    return matrix[ix];
  }

  public void set(int ix, int areaId)
  {
    matrix[ix] = areaId;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FourAreaMatrix that = (FourAreaMatrix) o;

    if (!Arrays.equals(matrix, that.matrix)) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(matrix);
  }

  public static FourAreaMatrix createMatrixForPosition(double easting, double northing)
  {
    FourAreaMatrix result = new FourAreaMatrix();

    int mainAreaId = AreaUtils.getAreaIdForPosition(easting, northing);
    final MapBox areaMapBox = AreaUtils.createMapBoxFromAreaId(mainAreaId);
    final Quadrant quadrant = areaMapBox.findQuadrant(easting, northing);

    // Example: a position in the top-left quadrant of its area lies near that area's north-west
    // corner. The area therefore goes bottom-right, and the areas one step west, one step north
    // and one step north-west fill the rest.
    switch (quadrant)
    {
      case TopLeft:
        result.matrix[BOTTOM_RIGHT] = mainAreaId;
        result.matrix[BOTTOM_LEFT] = getRelativeAreaId(mainAreaId, -1, 0);
        result.matrix[TOP_RIGHT] = getRelativeAreaId(mainAreaId, 0, 1);
        result.matrix[TOP_LEFT] = getRelativeAreaId(mainAreaId, -1, 1);
        break;

      case TopRight:
        result.matrix[BOTTOM_LEFT] = mainAreaId;
        result.matrix[BOTTOM_RIGHT] = getRelativeAreaId(mainAreaId, 1, 0);
        result.matrix[TOP_RIGHT] = getRelativeAreaId(mainAreaId, 1, 1);
        result.matrix[TOP_LEFT] = getRelativeAreaId(mainAreaId, 0, 1);
        break;

      case BottomLeft:
        result.matrix[TOP_RIGHT] = mainAreaId;
        result.matrix[TOP_LEFT] = getRelativeAreaId(mainAreaId, -1, 0);
        result.matrix[BOTTOM_LEFT] = getRelativeAreaId(mainAreaId, -1, -1);
        result.matrix[BOTTOM_RIGHT] = getRelativeAreaId(mainAreaId, 0, -1);
        break;

      case BottomRight:
        result.matrix[TOP_LEFT] = mainAreaId;
        result.matrix[TOP_RIGHT] = getRelativeAreaId(mainAreaId, 1, 0);
        result.matrix[BOTTOM_LEFT] = getRelativeAreaId(mainAreaId, 0, -1);
        result.matrix[BOTTOM_RIGHT] = getRelativeAreaId(mainAreaId, 1, -1);
        break;


      // Reached for Quadrant.Invalid, which findQuadrant returns when the position lies outside
      // the area's box.
      default:
        throw new IllegalArgumentException("Unhandled case");
    }

    return result;
  }

  private static int getRelativeAreaId(int areaId, int deltaEasting, int deltaNorthing)
  {
    return AreaUtils.getRelativeAreaId(areaId, deltaEasting, deltaNorthing);
  }
}
