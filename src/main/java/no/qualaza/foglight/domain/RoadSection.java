package no.qualaza.foglight.domain;

/**
 * A RoadSection is a part of a road, numbered. It has a unique identity relative to a road, but is not necessarily
 * unique when combined with the road's unique identity. It may be relative unique, through a start position located
 * before or after another section's start position on the same road.
 */

public interface RoadSection
{
  /**
   * RoadRef reads this once when it is constructed and keeps the result.
   */
  public Road getRoad();
  public int getSection();
  public RoadCategory getCategory();
  public boolean isHovedParsell();
  public boolean isRoundabout();

  /**
   * This is the check RoadRef-style road comparisons rely on, separate from full equality.
   */
  boolean isOnSameRoad(RoadSection otherRoadSection);

  @Override
  boolean equals(Object obj);
}
