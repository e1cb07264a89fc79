/*
 * Holds a Norwegian number as read by NorwegianNinReader, which works out the number type, gender
 * and date of birth and passes them to the protected constructor. The foreigner, H and FH queries
 * each compare the stored type with one constant. For FH numbers the reader passes a null gender
 * and date, so the getters throw instead of returning them, and isSupported reports those two
 * features as unsupported.
 */
package no.qualaza.commons.util.nin.no;

import java.time.LocalDate;

import no.qualaza.commons.util.nin.AbstractNin;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

/**
 * Norwegian Social Security Number (Fødsels og personnummer), D-number,
 * H-number and FH-number.
 */
public class NorwegianNin extends AbstractNin implements
        NationalIdentificationNumber.DateOfBirthSupport,
        NationalIdentificationNumber.GenderSupport,
        HjelpenummerSupport,
        FellesHjelpenummerSupport,
        NationalIdentificationNumber.ForeignerSupport {

  /**
   * Decides every type query; UNKNOWN_FORMAT never arrives here because the reader rejects that
   * type before building an instance.
   */
  private final NorwegianNinReader.NumberType numberType;
  /**
   * Gender and date of birth are null for FH numbers, which is why both getters check the type
   * first.
   */
  private final Gender gender;
  private final LocalDate dateOfBirth;

  protected NorwegianNin(final String number,
                         final NorwegianNinReader.NumberType numberType,
                         final Gender gender,
                         final LocalDate dateOfBirth) throws NationalIdentificationNumberReader.ValidationException {
    super(number);
    this.numberType = numberType;
    this.gender = gender;
    this.dateOfBirth = dateOfBirth;
  }

  @Override
  public String getNation() {
    return NorwegianNinReader.ISO_COUNTRY_CODE;
  }

  @Override
  public boolean isForeigner() {
    return numberType == NorwegianNinReader.NumberType.D_NUMBER;
  }

  @Override
  public boolean isFellesHjelpenummer() {
    return numberType == NorwegianNinReader.NumberType.FH_NUMBER;
  }

  @Override
  public boolean isHjelpenummer() {
    return numberType == NorwegianNinReader.NumberType.H_NUMBER;
  }

  @Override
  public Gender getGender() {
    if (isFellesHjelpenummer()) {
      throw new UnsupportedOperationException("Number is FH number.");
    }
    return gender;
  }

  @Override
  public LocalDate getDateOfBirth() {
    if (isFellesHjelpenummer()) {
      throw new UnsupportedOperationException("Number is FH number.");
    }
    return dateOfBirth;
  }

  @Override
  public boolean isSupported(Class<? extends NationalIdentificationNumber.Support> feature) {
    // The superclass answer comes first: a feature it rejects stays unsupported whatever the
    // number type.
    if (!super.isSupported(feature)) {
      return false;
    }
    if (feature.equals(NationalIdentificationNumber.DateOfBirthSupport.class) ||
            feature.equals(NationalIdentificationNumber.GenderSupport.class)) {
      // For example, GenderSupport on an FH number gives false, while on a D number it gives true.
      return !isFellesHjelpenummer();
    }
    return true;
  }
}
