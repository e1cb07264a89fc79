/*
 * Parses a ten-digit Danish CPR string into a DanishNin. read delegates to parse, which trims the
 * input, checks its length and digits, then derives birth date, gender and foreigner flag from
 * fixed digit positions. No checksum is computed. Blank input raises IllegalArgumentException, and
 * other failures raise ValidationException.
 */
package no.qualaza.commons.util.nin.dk;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.time.format.DateTimeParseException;

import no.qualaza.commons.util.StringUtil;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

public class DanishNinReader implements NationalIdentificationNumberReader<DanishNin> {
    protected static final String ISO_COUNTRY_CODE = "DK";
    private static final int SSN_LENGTH = 10;
    private static final int CENTURY_DIGIT_IDX = 6;
    private static final int GENDER_DIGIT_IDX = 9;
    private static final char ASCII_NUMBER_OFFSET = '0';


    @Override
    public DanishNin read(String nin) throws ValidationException {
        return parse(nin);
    }


    @Override
    public String getNation() {
        return ISO_COUNTRY_CODE;
    }


    private DanishNin parse(String ninRead) throws ValidationException {

        // Trimming first means surrounding whitespace is accepted, and the trimmed value is the
        // one stored.
        final String nin = ninRead.trim();

        if (StringUtil.isBlank(nin)) {

            throw new IllegalArgumentException("No social security number argument supplied.");
        }
        if (nin.length() != SSN_LENGTH) {
            throw new ValidationException(String.format("Social security numbers are '%d' digits.", SSN_LENGTH));
        }
        try {
            // Only used to reject non-numeric input; the parsed value is discarded.
            Long.parseLong(nin);
        } catch (NumberFormatException e) {
            throw new ValidationException(String.format("'%s' contains non-digit characters.", nin));
        }

        LocalDate dateOfBirth = extractDateOfBirth(nin);
        NationalIdentificationNumber.GenderSupport.Gender gender = extractGender(nin);
        boolean foreigner = extractIsForeigner(nin);


        return new DanishNin(nin, gender, dateOfBirth, foreigner);
    }


    private static boolean extractIsForeigner(String nin) {

        // A first day digit of 6 to 9 marks a foreigner number, matching the reduction done in
        // extractDateOfBirth.
        return (nin.trim().charAt(0) - ASCII_NUMBER_OFFSET >= 6);
    }


    private static NationalIdentificationNumber.GenderSupport.Gender extractGender(String nin) {

        // The char code of each digit has the same parity as the digit, since '0' is 48. For
        // example, '7' is 55, which is odd, so MALE.
        return nin.charAt(GENDER_DIGIT_IDX) % 2 == 0 ? NationalIdentificationNumber.GenderSupport.Gender.FEMALE
                                                     : NationalIdentificationNumber.GenderSupport.Gender.MALE;
    }


    private static LocalDate extractDateOfBirth(String nin) throws ValidationException {

        // Builds ddMM + "20" + yy, so each date first lands in 2000–2099. For example,
        // "0103851234" becomes "01032085".
        StringBuilder bld = new StringBuilder(nin.substring(0, 4));
        bld.append("20");
        bld.append(nin.substring(4, 6));
        char firstDigit = bld.charAt(0);
        // Subtracting 6 restores the real day, for example a day of 71 becomes 11.
        if (firstDigit - ASCII_NUMBER_OFFSET >= 6) {
            // Foreigner numbers have 6 added to the first day digit
            bld.setCharAt(0, (char) (firstDigit - 6));
        }
        // STRICT with uuuu rejects impossible dates such as 31 February instead of adjusting them.
        DateTimeFormatter ft = DateTimeFormatter.ofPattern("ddMMuuuu").withResolverStyle(ResolverStyle.STRICT);
        try {
            LocalDate dob = LocalDate.parse(bld.toString(), ft);
            int year = dob.getYear();
            // The seventh digit picks the century. Below 4 means 1900s. For 4 or 9, years
            // 2037–2099 shift to 1937–1999. For 5–8, years 2058–2099 shift to 1858–1899. For
            // example, "0103851234" has digit 1, so 2085 becomes 1985.
            int century = nin.charAt(CENTURY_DIGIT_IDX) - ASCII_NUMBER_OFFSET;
            if (century < 4) {
                dob = dob.minusYears(100);
            } else if (year > 2036 && (century == 4 || century == 9)) {
                dob = dob.minusYears(100);
            } else if (year > 2057 && century >= 5 && century <= 8) {
                dob = dob.minusYears(200);
            }
            return dob;
        } catch (IllegalArgumentException | DateTimeParseException e) {
            // Wraps the parse failure and keeps it as the cause.
            throw new ValidationException("Date does not exist.", e);
        }
    }

}
