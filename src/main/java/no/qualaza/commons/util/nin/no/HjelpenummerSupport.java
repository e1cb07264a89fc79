package no.qualaza.commons.util.nin.no;

import no.qualaza.commons.util.nin.NationalIdentificationNumber;

/**
 * Support for Norwegian H numbers (hjelpenummer).
 */
public interface HjelpenummerSupport extends NationalIdentificationNumber.Support {

  /**
   * @return <code>true</code> if this number is a NO specific hjelpenummer format,
   * or <code>false</code> if not
   */
  boolean isHjelpenummer();
}
