package no.qualaza.commons.util.nin.is;

import java.time.LocalDate;

import no.qualaza.commons.util.nin.AbstractNin;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

/**
 * Value class holding the Icelandic personal "Kennitala" identification number.
 */
public class IcelandicNin extends AbstractNin implements NationalIdentificationNumber.DateOfBirthSupport, NationalIdentificationNumber.OrganizationSupport {
    /**
     * The constructor does not validate. The date and the organisation flag are derived beforehand
     * by IcelandicNinReader.
     */
    private final LocalDate dateOfBirth;
    private final boolean isOrganisation;

    /**
     * Construct instance with given raw Icelandic NIN.
     *
     * @param raw            the NIN number.
     * @param dob            date of birth.
     * @param isOrganisation is this NIN for an organisation.
     * @throws NationalIdentificationNumberReader.ValidationException for invalid Icelandic NINs.
     */
    protected IcelandicNin(final String raw, final LocalDate dob, final boolean isOrganisation) throws NationalIdentificationNumberReader.ValidationException {
        // The super constructor records DateOfBirthSupport and OrganizationSupport as supported.
        super(raw);
        this.dateOfBirth = dob;
        this.isOrganisation = isOrganisation;
    }

    @Override
    public String getNation() {
        return "IS";
    }

    @Override
    public LocalDate getDateOfBirth() {
        return dateOfBirth;
    }

    @Override
    public boolean isOrganization() {
        return isOrganisation;
    }

}
