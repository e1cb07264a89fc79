package no.qualaza.foglight.domain;

import java.util.Map;

/**
 * The MunicipalityCatalog contains all municipalities, structured in a Map with a String key (like 615 for Holmestrand)
 * and a String value (like "Holmestrand").
 */
public class MunicipalityCatalog
{
  private final Map<String, String> mMunicipalities;

  /**
   * The map is stored as given, so later changes to it show through here.
   */
  public MunicipalityCatalog(Map<String, String> municipalities)
  {
    mMunicipalities = municipalities;
  }

  /**
   * Returns null both for an unknown code and for a code mapped to null.
   */
  public String getName(String code)
  {
    if (mMunicipalities.containsKey(code))
    {
      return mMunicipalities.get(code);
    }
    else
    {
      return null;
    }
  }
}
