package no.qualaza.foglight.domain;

/**
 * A Road has a category, and a status of where it is in the planning phase. These, together with a number
 * uniquely identify a road, independently of where this road goes.
 * Ex: F P 6, E F8 or R 50 (for roads of category E, F or R, the road status is not included, as it bears no
 * relevance.)
 */

public interface Road
{
  /**
   * The county and municipality sentinels share the value Integer.MIN_VALUE, so use hasCounty and
   * hasMunicipality rather than comparing raw values.
   */
  public static final int NO_MUNICIPALITY = Integer.MIN_VALUE;
  public static final int NO_COUNTY = Integer.MIN_VALUE;

  public RoadCategory getCategory();

  public RoadStatus getStatus();

  public TrafficType getTrafficType();

  public int getRoadNumber();

  public int getCounty();

  public boolean hasCounty();

  public int getMunicipality();

  public boolean hasMunicipality();

  public Phase getPhase();

  @Override
  public boolean equals(Object obj);
}
