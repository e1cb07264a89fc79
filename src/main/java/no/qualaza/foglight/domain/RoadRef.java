/*
 * Immutable reference to a point on a road: a road section plus a meter distance from that
 * section's start, with the road taken from the section. Most getters delegate to the road or the
 * section. getDirection orders two references on the same road by section number and then by
 * meter. toString picks a text format by the section's concrete type, and equality rests on
 * section and meter alone.
 */
package no.qualaza.foglight.domain;

import no.qualaza.foglight.domain.v1.RoadSectionV1;

/**
 * A RoadRef consists of a road, a section, and a meter value describing distance from the beginning of the
 * road section.
 */
public class RoadRef
{
  private final RoadSection section;
  private final double meter;

  private final Road road;

  public RoadRef(RoadSection section, double meter)
  {
    this.section = section;
    this.meter = meter;
    // section must be non-null. The road is always derived from it, so road and section cannot
    // disagree.
    this.road = section.getRoad();
  }

  public RoadRef(RoadCategory category, RoadStatus status, int roadNumber, int section, double meter)
  {
    // A missing county or municipality is stored as the Road sentinel Integer.MIN_VALUE.
    this(category, status, roadNumber, section, meter, Road.NO_COUNTY, Road.NO_MUNICIPALITY);
  }

  public RoadRef(RoadCategory category, RoadStatus status, int roadNumber, int section, double meter, int county)
  {
    this(category, status, roadNumber, section, meter, county, Road.NO_MUNICIPALITY);
  }

  public RoadRef(RoadCategory category, RoadStatus status, int roadNumber, int section, double meter, int county, int municipality)
  {
    this.section = new RoadSectionV1(category, status, roadNumber, section, county, municipality);
    this.meter = meter;
    this.road = this.section.getRoad();

    // Runs after the fields are set, so a negative meter still aborts construction; zero is
    // accepted.
    if (meter < 0)
    {
      throw new IllegalArgumentException("Meter must be positive.");
    }
  }

  // Copy constructor
  protected RoadRef(RoadRef roadRef)
  {
    // Shares the same section instance rather than copying it.
    this.section = roadRef.section;
    this.meter = roadRef.meter;
    this.road = section.getRoad();
  }

  public boolean isOnSameRoad(RoadRef otherRoad)
  {
    // otherRoad must be non-null; roads compare through their own equals.
    return this.road.equals(otherRoad.road);
  }

  /**
   * Returns the traffic direction to this RoadRef. This will be TravelDirection.None if the other is null,
   * or on another road, or right on top of this.
   *
   * @param other the other RoadRef
   * @return the relative traffic direction of other, compared to this
   */

  public TravelDirection getDirection(RoadRef other)
  {
    if (other == null) return TravelDirection.None;
    if (!this.isOnSameRoad(other)) return TravelDirection.None;

    // Section number decides first, and meter only breaks ties. For example, this at section 2
    // meter 10 against section 1 meter 900 gives WithMetering; the same section with meter 50
    // against 80 gives AgainstMetering.
    if (this.getSection() > other.getSection())
    {
      return TravelDirection.WithMetering;
    }

    if (this.getSection() < other.getSection())
    {
      return TravelDirection.AgainstMetering;
    }

    if (this.meter > other.meter)
    {
      return TravelDirection.WithMetering;
    }

    if (this.meter < other.meter)
    {
      return TravelDirection.AgainstMetering;
    }

    return TravelDirection.None;
  }

  public Road getRoad()
  {
    return road;
  }

  public RoadSection getRoadSection()
  {
    return section;
  }

  public boolean hasCounty()
  {
    return road.hasCounty();
  }

  public boolean hasMunicipality()
  {
    return road.hasMunicipality();
  }

  public int getCounty()
  {
    return road.getCounty();
  }

  public int getMunicipality()
  {
    return road.getMunicipality();
  }

  public RoadCategory getCategory()
  {
    return road.getCategory();
  }

  public int getRoadNumber()
  {
    return road.getRoadNumber();
  }

  public int getSection()
  {
    return section.getSection();
  }

  public double getMeter()
  {
    return meter;
  }

  @Override
  public String toString()
  {
    if (section instanceof RoadSectionV1)
    {
      return toStringV1();
    }
    else
    {
      return toStringV2();
    }
  }

  public String toStringV1()
  {
    // Example: category E, status V, road 6, section 1 and meter 100 give "EV 6 hp1 100.000000",
    // since %f prints six decimals.
    String remain = String.format("%1$s%2$s %3$s hp%4$s %5$f", this.getCategory(), this.getRoad().getStatus(),
        this.getRoadNumber(), this.getSection(), this.meter);

    if (this.getCategory() != RoadCategory.E && this.getCategory() != RoadCategory.R && this.getCategory() != RoadCategory.F)
    {
      // Categories other than E, R and F get a prefix of the county followed by a two-digit
      // municipality. For example, county 6 and municipality 15 give "615 ".
      return String.format("%d%02d ", this.getCounty(), this.getMunicipality()) + remain;
    }
    else
    {
      return remain;
    }
  }

  private String toStringV2()
  {
    // The meter is rounded to whole meters, so 123.6 prints as M124.
    return String.format("%s M%d", section, Math.round(meter));
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    RoadRef roadRef = (RoadRef) o;

    // Road is not compared because it follows from section. The != test treats 0.0 and -0.0 as
    // equal, which matches hashCode mapping both zeros to 0.
    if (meter != roadRef.meter) return false;
    if (!section.equals(roadRef.section)) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    long temp;
    result = section.hashCode();
    temp = meter != +0.0d ? Double.doubleToLongBits(meter) : 0L;
    result = 31 * result + (int) (temp ^ (temp >>> 32));
    return result;
  }
}
