/*
 * Road category enum with a lookup from its one-letter code to the matching constant.
 */
package no.qualaza.foglight.domain;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum RoadCategory
{
  E("E"), R("R"), F("F"), K("K"), P("P"), S("S");

  private final String strValue;

  RoadCategory(String strValue)
  {
    this.strValue = strValue;
  }

  public String getStrValue()
  {
    return strValue;
  }

  static private final Map<String, RoadCategory> lookup = new HashMap<>();


  static
  {
    // Runs once at class initialisation, after all constants exist, and fills the map from each
    // constant's code.
    for (RoadCategory cat : EnumSet.allOf(RoadCategory.class))
    {
      lookup.put(cat.getStrValue(), cat);
    }
  }

  public static RoadCategory parse(String strValue)
  {
    // Matching is exact and case-sensitive; unknown or null input returns null.
    return lookup.get(strValue);
  }
}
