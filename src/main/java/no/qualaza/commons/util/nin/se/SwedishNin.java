/*
 * Holds a Swedish number with the date of birth, gender and foreigner flag that SwedishNinReader
 * works out and passes to the protected constructor; the getters return the stored values
 * unchanged, and getNation gives the reader's country code.
 */
package no.qualaza.commons.util.nin.se;

import java.time.LocalDate;

import no.qualaza.commons.util.nin.AbstractNin;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

public class SwedishNin extends AbstractNin implements
        NationalIdentificationNumber.DateOfBirthSupport,
        NationalIdentificationNumber.GenderSupport,
        NationalIdentificationNumber.ForeignerSupport {

  private final LocalDate dateOfBirth;
  private final Gender gender;
  /**
   * Set true by the reader when the first day digit is 6 or more, which marks a coordination
   * number.
   */
  private final boolean foreigner;

  protected SwedishNin(final String number, final LocalDate dateOfBirth,
                       final Gender gender,
                       final boolean foreigner) throws NationalIdentificationNumberReader.ValidationException {
    super(number);
    this.dateOfBirth = dateOfBirth;
    this.gender = gender;
    this.foreigner = foreigner;
  }

  @Override
  public String getNation() {
    return SwedishNinReader.ISO_COUNTRY_CODE;
  }

  @Override
  public boolean isForeigner() {
    return foreigner;
  }

  @Override
  public Gender getGender() {
    return gender;
  }

  @Override
  public LocalDate getDateOfBirth() {
    return dateOfBirth;
  }
}
