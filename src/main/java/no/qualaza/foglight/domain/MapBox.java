/*
 * Axis-aligned rectangle in easting and northing, with edges named west, south, east and north. It
 * tests whether points fall inside it, which quarter of it they fall in, and whether two
 * rectangles overlap. Boxes are immutable: createMapBoxFromPosition builds a zero-size box at a
 * point and widens it through inflate into a new square box. equals compares the four edges with
 * Double.compare, and hashCode mixes the same four values.
 */
package no.qualaza.foglight.domain;

/**
 * A map box defines, together with an area id, a variable size area. Note that the map box area is fully contained in the area referenced by the area id.
 */
public class MapBox
{
  private final double west;
  private final double south;
  private final double east;
  private final double north;

  public MapBox(double west, double south, double east, double north)
  {
    this.west = west;
    this.south = south;
    this.east = east;
    this.north = north;
  }

  public double getWest()
  {
    return west;
  }

  public double getNorth()
  {
    return north;
  }

  public double getSouth()
  {
    return south;
  }

  public double getEast()
  {
    return east;
  }

  public boolean isPositionInMapBox(double easting, double northing)
  {
    // Edges are inclusive, so a point exactly on the boundary counts as inside.
    return (easting >= west && easting <= east && northing >= south && northing <= north);
  }

  public Quadrant findQuadrant(double easting, double northing)
  {
    if (!isPositionInMapBox(easting, northing))
    {
      return Quadrant.Invalid;
    }

    // The centre lines split the box, and points exactly on a centre line go to the right or top
    // half. For example, in a box from 0 to 100 both ways, (50, 20) gives BottomRight.
    final double centerEasting = (west + east) / 2;
    final double centerNorthing = (south + north) / 2;
    Quadrant result;

    if (easting < centerEasting)
    {
      if (northing < centerNorthing)
      {
        result = Quadrant.BottomLeft;
      }
      else
      {
        result = Quadrant.TopLeft;
      }
    }
    else
    {
      if (northing < centerNorthing)
      {
        result = Quadrant.BottomRight;
      }
      else
      {
        result = Quadrant.TopRight;
      }
    }

    return result;
  }

  public boolean intersectsWith(MapBox mapBox)
  {
    // Each flag is true when the other box lies wholly on one side of this one. Because the
    // comparisons are strict, boxes that only share an edge still count as intersecting.
    final boolean isNorth = this.south > mapBox.north;
    final boolean isSouth = this.north < mapBox.south;
    final boolean isWest = this.east < mapBox.west;
    final boolean isEast = this.west > mapBox.east;
    return !(isNorth || isSouth || isWest || isEast);
  }

  public static MapBox createMapBoxFromPosition(Position position, double mapBoxRadius)
  {
    // Example: a point at (100, 200) with radius 10 gives west 90, south 190, east 110 and north
    // 210.
    return new MapBox(position.getEasting(), position.getNorthing(), position.getEasting(), position.getNorthing()).inflate(mapBoxRadius);
  }

  private MapBox inflate(double mapBoxRadius)
  {
    return new MapBox(west - mapBoxRadius, south - mapBoxRadius, east + mapBoxRadius, north + mapBoxRadius);
  }


  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof MapBox)) return false;

    MapBox mapBox = (MapBox) o;

    if (Double.compare(mapBox.east, east) != 0) return false;
    if (Double.compare(mapBox.north, north) != 0) return false;
    if (Double.compare(mapBox.south, south) != 0) return false;
    if (Double.compare(mapBox.west, west) != 0) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    // Both zeros hash to 0 here, while Double.compare in equals tells them apart. Unequal boxes
    // may share a hash, so the contract still holds.
    temp = west != +0.0d ? Double.doubleToLongBits(west) : 0L;
    result = (int) (temp ^ (temp >>> 32));
    temp = north != +0.0d ? Double.doubleToLongBits(north) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = south != +0.0d ? Double.doubleToLongBits(south) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    temp = east != +0.0d ? Double.doubleToLongBits(east) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "MapBox{" +
        "west=" + west +
        ", north=" + north +
        ", south=" + south +
        ", east=" + east +
        '}';
  }
}
