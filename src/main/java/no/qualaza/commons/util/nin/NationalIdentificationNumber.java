package no.qualaza.commons.util.nin;

import java.time.LocalDate;

/**
 * Base interface for country specific national identification numbers.
 */
public interface NationalIdentificationNumber {
  /**
   * The raw number.
   *
   * @return the raw number.
   */
  String getNumber();

  /**
   * The implementations here return the same two-letter code as their reader, such as "DK" or
   * "IS".
   */
  String getNation();

  /**
   * All interfaces implemented directly by concrete {@link NationalIdentificationNumber} types must
   * extend {@link NationalIdentificationNumber.Support}
   */
  interface Support {
  }

  /**
   * Implement this only when the number encodes gender. For Danish numbers, an even last digit
   * gives FEMALE and an odd one gives MALE.
   */
  interface GenderSupport extends Support {
        /**
         * Legal gender.
         */
        enum Gender {

            FEMALE, MALE
        }

    /**
     * Extracts gender based on NIN
     *
     * @return The gender
     */
    Gender getGender();
  }

  /**
   * The date is rebuilt from the ddMMyy digits plus a century digit, so parsing alone cannot fix
   * the year.
   */
  interface DateOfBirthSupport extends Support {
    /**
     * @return date of birth for the given NIN
     */
    LocalDate getDateOfBirth();
  }

  /**
   * For Danish numbers, this is set when the first day digit is 6 or more.
   */
  interface ForeignerSupport extends Support {
    /**
     * @return true if ninRead is from a known foreigner or non-national.
     */
    boolean isForeigner();
  }

  /**
   * For Icelandic numbers, this is set when the first day digit is more than 3.
   */
  interface OrganizationSupport extends Support {
    /**
     * @return true if ninRead is only for organizational purposes, not private persons.
     */
    boolean isOrganization();
  }

  /**
   * Retrieves all interfaces defined by implementing classes which extends
   * {@link NationalIdentificationNumber.Support}.
   *
   * @return an array of supported interfaces. Will return a 0-length array if no interfaces are
   * supported
   */
  Class<? extends Support>[] supports();

  /**
   * Find out if the given social security number has a certain {@link NationalIdentificationNumber.Support}.
   *
   * @param support class instance of support, i.e. <code>NationalIdentificationNumber.GenderSupport.class,
   * NationalIdentificationNumber.OrganizationSupport.class</code> etc
   * @return true if the given social security number supports the given interface (extends {@link
   * NationalIdentificationNumber.Support} }
   */
  boolean isSupported(Class<? extends Support> support);
}
