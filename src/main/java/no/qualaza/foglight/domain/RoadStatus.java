/*
 * Road status enum with a lookup from its one-letter code to the matching constant, built once
 * when the class initialises.
 */
package no.qualaza.foglight.domain;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RoadStatus
{
  P("P"), A("A"), V("V"), T("T"), W("W"), E("E"), S("S"), M("M"), G("G"), H("H"), U("U"), Q("Q");

  private final String strValue;

  RoadStatus(String strValue)
  {
    this.strValue = strValue;
  }

  public String getStrValue()
  {
    return strValue;
  }

  static private final Map<String, RoadStatus> lookup = new HashMap<>();


  static
  {
    for (RoadStatus status : EnumSet.allOf(RoadStatus.class))
    {
      lookup.put(status.getStrValue(), status);
    }
  }

  /**
   * Matching is exact and case-sensitive; unknown codes and null return null rather than throwing.
   */
  public static RoadStatus parse(String strValue)
  {
    return lookup.get(strValue);
  }
}
