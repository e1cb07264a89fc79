package no.qualaza.commons.util.nin.no;

import no.qualaza.commons.util.nin.NationalIdentificationNumber;

/**
 * Support for Norwegian FH numbers (felles hjelpenummer).
 */
public interface FellesHjelpenummerSupport extends NationalIdentificationNumber.Support {

  /**
   * @return <code>true</code> if this number is a NO specific fellesnummer format,
   * or <code>false</code> if not
   */
  boolean isFellesHjelpenummer();
}
