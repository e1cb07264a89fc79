package no.qualaza.commons.util.nin.dk;

import java.time.LocalDate;

import no.qualaza.commons.util.nin.AbstractNin;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

/**
 * Value class holding the Danish personal "CPR" identification number.
 */
public class DanishNin extends AbstractNin implements NationalIdentificationNumber.DateOfBirthSupport,
        NationalIdentificationNumber.GenderSupport,
        NationalIdentificationNumber.ForeignerSupport {
    /**
     * The constructor does not validate. All values are derived beforehand by DanishNinReader,
     * which is the only creator in this package.
     */
    private final NationalIdentificationNumber.GenderSupport.Gender gender;
    private final LocalDate dateOfBirth;
    private final boolean foreigner;

    /**
     * Construct instance based on given raw Danish NIN (CPR).
     *
     * @param raw      the NIN number.
     * @param gender   gender.
     * @param dob      date of birth.
     * @param foreigner if not a native Danish.
     * @throws NationalIdentificationNumberReader.ValidationException for invalid Danish NINs.
     */
    DanishNin(final String raw, NationalIdentificationNumber.GenderSupport.Gender gender, final LocalDate dob, final boolean foreigner) throws NationalIdentificationNumberReader.ValidationException {
        // The super constructor records DateOfBirthSupport, GenderSupport and ForeignerSupport as
        // supported.
        super(raw);
        this.gender = gender;
        this.dateOfBirth = dob;
        this.foreigner = foreigner;

    }

    @Override
    public String getNation() {
        return "DK";
    }

    @Override
    public NationalIdentificationNumber.GenderSupport.Gender getGender() {
        return gender;
    }

    @Override
    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    @Override
    public boolean isForeigner() {
        return foreigner;
    }
}
