package no.qualaza.foglight.domain;

/**
 * Contains a position with road reference data that are the result of mapping a position from event data to a position
 * on an anchor node network.
 */
public class MappedPosition extends Position
{
  private final RoadRef mRoadRef;

  /**
   * The position goes through the Position copy constructor. roadRef is stored as given and may be
   * null.
   */
  public MappedPosition(Position position, RoadRef roadRef)
  {
    super(position);
    mRoadRef = roadRef;
  }

  public RoadRef getRoadRef()
  {
    return mRoadRef;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Because of the getClass check, a MappedPosition never equals a plain Position.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    MappedPosition that = (MappedPosition) o;

    return mRoadRef != null ? mRoadRef.equals(that.mRoadRef) : that.mRoadRef == null;
  }

  @Override
  public int hashCode()
  {
    int result = super.hashCode();
    result = 31 * result + (mRoadRef != null ? mRoadRef.hashCode() : 0);
    return result;
  }
}
