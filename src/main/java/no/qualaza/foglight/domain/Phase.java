/*
 * Enum of road phases, with a parser that maps one-letter codes to values picked by declaration
 * order.
 */
package no.qualaza.foglight.domain;

public enum Phase
{
  PLANNED, UNDER_CONSTRUCTION, EXISTING, FICTIVE;

  private static Phase mapFromInt(int i)
  {
    Phase[] phases = Phase.values();
    // i is used as an ordinal, so it must be 0 to 3.
    return phases[i];
  }

    public static Phase mapFromString(String phase)
  {
    // A null phase throws NullPointerException from the string switch, and unknown codes return
    // null.
    switch (phase)
    {
      case "P":
        return mapFromInt(0);
      case "A":
        return mapFromInt(1);
      case "V":
        return mapFromInt(2);
      case "F":
        return mapFromInt(3);
      default:
        return null;
    }
  }
}
