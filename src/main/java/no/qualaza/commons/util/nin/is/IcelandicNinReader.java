/*
 * Parses an Icelandic kennitala written with a hyphen after the birth date into an IcelandicNin.
 * parse removes the hyphen, checks for ten digits and verifies a mod-11 checksum over the first
 * nine digits. It then derives the birth date and whether the number belongs to an organisation.
 * Because the checksum runs before date extraction, a number with both faults reports the
 * checksum. Blank input raises IllegalArgumentException, and other failures raise
 * ValidationException.
 */
package no.qualaza.commons.util.nin.is;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.format.DateTimeParseException;

import no.qualaza.commons.util.StringUtil;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

public class IcelandicNinReader implements NationalIdentificationNumberReader<IcelandicNin> {
    protected static final String ISO_COUNTRY_CODE = "IS";
    private static final int SSN_LENGTH = 10;
    private static final int CENTURY_DIGIT_IDX = 9;
    private static final char ASCII_NUMBER_OFFSET = '0';


    @Override
    public IcelandicNin read(String nin) throws NationalIdentificationNumberReader.ValidationException {
        return parse(nin);
    }


    @Override
    public String getNation() {
        return ISO_COUNTRY_CODE;
    }


    private IcelandicNin parse(String ninRead) throws NationalIdentificationNumberReader.ValidationException {

        if (StringUtil.isBlank(ninRead)) {

            throw new IllegalArgumentException("No social security number argument supplied.");
        }

        // The expected form is "ddMMyy-nnnn". Input shorter than seven characters fails this
        // hyphen check as well.
        if (ninRead.length() < 7 || '-' != ninRead.charAt(6)) {
            throw new NationalIdentificationNumberReader.ValidationException("Social security numbers should be entered with a hyphen after the birth date.");
        }

        StringBuilder b = new StringBuilder(ninRead);

        // Removing the hyphen leaves the digits that are stored. For example, "120174-3389"
        // becomes "1201743389".
        b.deleteCharAt(6);

        String nin = b.toString();

        // Together with the hyphen check, this means the input must be exactly eleven characters.
        if (nin.length() != SSN_LENGTH) {
            throw new NationalIdentificationNumberReader.ValidationException(String.format("Social security numbers are '%d' digits.", SSN_LENGTH));
        }
        try {
            // Only used to reject non-numeric input; the parsed value is discarded.
            Long.parseLong(nin);
        } catch (NumberFormatException e) {
            throw new NationalIdentificationNumberReader.ValidationException(String.format("'%s' contains non-digit characters.", nin));
        }

        validateCheckSumForSocialSecurityNumber(nin);

        LocalDate dateOfBirth = extractDateOfBirth(nin);
        boolean isOrganisation = extractIsOrganization(nin);


        return new IcelandicNin(nin, dateOfBirth, isOrganisation);
    }


    private static boolean extractIsOrganization(String nin) {

        // if first digit is more than 3 then this is organisation based
        return (nin.charAt(0) - ASCII_NUMBER_OFFSET > 3);
    }


    private static LocalDate extractDateOfBirth(String nin) throws NationalIdentificationNumberReader.ValidationException {

        StringBuilder bld = new StringBuilder(nin.substring(0, 4));
        char firstDigit = bld.charAt(0);
        // Organisation numbers carry the day plus 40, so subtracting 4 from the first digit
        // restores it, for example 52 becomes 12.
        if (firstDigit - ASCII_NUMBER_OFFSET > 3) {
            //Translate digit for organization based numbers
            bld.setCharAt(0, (char) (firstDigit - 4));
        }
        // Appends "20" + yy, placing each date in 2000–2099 before the century digit adjusts it.
        bld.append("20").append(nin.substring(4, 6));
        DateTimeFormatter ft = DateTimeFormatter.ofPattern("ddMMuuuu").withResolverStyle(ResolverStyle.STRICT);
        try {
            LocalDate dob = LocalDate.parse(bld.toString(), ft);
            // The tenth digit is the century. For example, "1201743389" ends in 9, so 2074 becomes
            // 1974. A 0 keeps the 2000s.
            int century = nin.charAt(CENTURY_DIGIT_IDX) - ASCII_NUMBER_OFFSET;
            if (century == 9) {
                //1900-1999
                dob = dob.minusYears(100);
            } else if (century == 8) {
                // 1800-1899
                dob = dob.minusYears(200);
            } else if (century != 0) {
                // ValidationException does not extend IllegalArgumentException, so this escapes
                // the catch below unchanged.
                throw new NationalIdentificationNumberReader.ValidationException("Illegal century.");
            }
            return dob;
        } catch (IllegalArgumentException | DateTimeParseException dtpe) {
            // Unlike the Danish reader, the parse failure is not attached as the cause.
            throw new NationalIdentificationNumberReader.ValidationException("Date does not exist.");
        }
    }


    /**
     * For nine digits, the loop gives weights 3,2,7,6,5,4,3,2,1 from left to right. For example,
     * "120174338" sums to 87, and 87 % 11 is 10, so it is rejected.
     */
    private static void validateMod11(String nin) throws NationalIdentificationNumberReader.ValidationException {

        // Weights 1..7, then 2..7 repeating, applied to the reversed digits
        int checkSum = 0;
        String sumDigits = new StringBuilder(nin).reverse().toString();
        int m = 1;
        for (int i = 0; i < sumDigits.length(); i++) {
            checkSum += (sumDigits.charAt(i) - ASCII_NUMBER_OFFSET) * m++;
            if (m > 7) {
                m = 2;
            }
        }

        // Only a weighted sum that is an exact multiple of 11 is accepted.
        if (checkSum % 11 != 0) {
            throw new NationalIdentificationNumberReader.ValidationException("Invalid checksum.");
        }
    }


    private static void validateCheckSumForSocialSecurityNumber(String nin) throws NationalIdentificationNumberReader.ValidationException {

        // Only the first nine digits are checked, so the century digit never affects the checksum.
        validateMod11(nin.substring(0, 9));
    }
}
