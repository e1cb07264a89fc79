package no.qualaza.commons.util.nin.se;

import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;

import no.qualaza.commons.util.StringUtil;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

/**
 * Reads Swedish National Identity Numbers (personnummer) and coordination
 * numbers.
 * <p>
 * Accepted numbers have the following properties:
 * <ul>
 * <li>Eleven characters, written in the form 'YYMMDD-BBBC' or 'YYMMDD+BBBC'.</li>
 * <li>The first six digits represent the person's date of birth.</li>
 * <li>The last digit is a control digit calculated with the Luhn algorithm.</li>
 * </ul>
 */
public class SwedishNinReader implements NationalIdentificationNumberReader<SwedishNin> {

    // Offset for converting ASCII digit characters to their int values.
    private static final char ASCII_NUMBER_OFFSET = '0';
    /**
     * Six date digits, one '-' or '+' delimiter and four digits.
     */
    private static final int SSN_LENGTH = 11;
    private static final int DELIMITER_IDX = 6;
    /**
     * Third digit of the birth number. Index 10 is the control digit.
     */
    private static final int GENDER_DIGIT_IDX = 9;

    protected static final String ISO_COUNTRY_CODE = "SE";

    @Override
    public SwedishNin read(final String number) throws ValidationException {
        // The input is not trimmed here, so surrounding whitespace fails the length check.
        return validate(number);
    }

    @Override
    public String getNation() {
        return ISO_COUNTRY_CODE;
    }

    /**
     * Verifies that the supplied argument is valid.
     *
     * @param number SSN to verify
     * @return representation of a valid Swedish NIN Number.
     * @throws IllegalArgumentException if number was blank
     * @throws ValidationException      If the <tt>number</tt> was invalid
     */
    private SwedishNin validate(final String number) throws ValidationException {

        if (StringUtil.isBlank(number)) {
            throw new IllegalArgumentException("No social security number argument supplied.");
        }

        if (number.length() != SSN_LENGTH) {
            String errorMsg = String.format("Social security numbers are '%d' characters.", SSN_LENGTH);
            throw new ValidationException(errorMsg);
        }

        // The checksum and delimiter are checked before the digits are read as a date, gender and
        // coordination flag.
        validateCheckSumForSocialSecurityNumber(number);
        final LocalDate dateOfBirth = extractDateOfBirth(number);
        final NationalIdentificationNumber.GenderSupport.Gender gender = extractGender(number);
        final boolean isForeigner = extractIsForeigner(number);

        return new SwedishNin(number, dateOfBirth, gender, isForeigner);
    }

    /**
     * Returns true if the input String should be treated as foreign.
     * Coordination numbers have 60 added to the day of birth, so the first
     * day digit is 6 or higher.
     *
     * @param swedishNumber The Swedish Number
     * @return true if the supplied number is really a coordination number, false
     * if not.
     */
    private static boolean extractIsForeigner(final String swedishNumber) {
        // Index 4 is the first day digit in YYMMDD. A value of 6 or more means the day carries the
        // coordination offset.
        final char date = swedishNumber.trim().charAt(4);
        final int dateVal = date - ASCII_NUMBER_OFFSET;
        return dateVal >= 6;
    }

    /**
     * Run the Luhn algorithm on each String supplied.  The Luhn algorithm is
     * responsible for generating the checksum digit.
     *
     * @param number Swedish Number Digits to check.
     * @return true if the luhn test passed, else false.
     */
    private boolean checkLuhn(final String number) {
        final int length = number.length();
        boolean odd = true;
        int sum = 0;
        for (int index = length - 1; index >= 0; index--) {
            int digit;
            try {
                digit = Integer.parseInt(number.substring(index, index + 1));
                // Counting from the right, every second digit is doubled. The control digit itself
                // is not.
                if (!odd) {
                    digit *= 2;
                    if (digit > 9) {
                        // Adds the two digits of the product, e.g. 7 doubled is 14, giving 5.
                        digit = (digit % 10) + 1;
                    }
                }
                sum += digit;
                odd = !odd;
            } catch (final NumberFormatException e) {
                return false;
            }
        }
        return (sum % 10 == 0);
    }

    /**
     * Validates the checksum component of a social security number, pursuant to
     * the Luhn algorithm.
     *
     * @param swedishNin The swedish SSN as a String
     * @throws ValidationException If the number was invalid.
     */
    private void validateCheckSumForSocialSecurityNumber(final String swedishNin) throws ValidationException {

        final StringBuilder ninApiProper = new StringBuilder(swedishNin.trim());

        final char delimiter = ninApiProper.charAt(DELIMITER_IDX);
        if (delimiter != '-' && delimiter != '+') {
            throw new ValidationException(String.format("'%s' contains illegal delimiter.", swedishNin));
        }

        // Strip the delimiter before checking the digits.
        ninApiProper.deleteCharAt(DELIMITER_IDX);
        try {
            Long.parseLong(ninApiProper.toString());
        } catch (final NumberFormatException e) {
            throw new ValidationException(
                    String.format("'%s' contains non-digit characters.", swedishNin), e);
        }

        if (!checkLuhn(ninApiProper.toString())) {
            throw new ValidationException("Invalid checksum.");
        }
    }

    /**
     * Utility to determine the Gender of whoever this number applies for.
     * <p>
     * Odd numbers are male and even numbers are female.
     *
     * @param swedishNum The Number.
     * @return gender
     */
    private static NationalIdentificationNumber.GenderSupport.Gender extractGender(final String swedishNum) {
        final char genderDigit = swedishNum.charAt(GENDER_DIGIT_IDX);
        return genderDigit % 2 == 0 ? NationalIdentificationNumber.GenderSupport.Gender.FEMALE
                : NationalIdentificationNumber.GenderSupport.Gender.MALE;
    }

    /**
     * Extracts date of birth information from a swedish social security number.
     *
     * @param swedishNumber Swedish Social Security Number
     * @return date of birth
     * @throws ValidationException if the number represents an invalid date.
     */
    private static LocalDate extractDateOfBirth(final String swedishNumber) throws ValidationException {

        // Prefixing 20 makes a yyyyMMdd string, and the century is corrected below. Index 6 is now
        // the first day digit.
        final StringBuilder dateRaw = new StringBuilder("20").append(swedishNumber.substring(0, 6));

        final char coordinationCharacter = dateRaw.charAt(6);
        // Coordination numbers add 60 to the day, e.g. '6' becomes '0', so day 61 reads as 01.
        if ((coordinationCharacter - ASCII_NUMBER_OFFSET) >= 6) {
            dateRaw.setCharAt(6, (char) (coordinationCharacter - 6));
        }

        final DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);

        try {
            LocalDate dateOfBirth = LocalDate.parse(dateRaw.toString(), dateFormat);
            // A date in the future belongs to the previous century, e.g. 991231 gives 2099-12-31,
            // which moves to 1999-12-31.
            if (dateOfBirth.isAfter(LocalDate.now())) {
                dateOfBirth = dateOfBirth.minusYears(100);
            }
            // The '+' delimiter moves the date back one more century, e.g. 1999-12-31 becomes
            // 1899-12-31.
            return swedishNumber.charAt(6) == '+' ? dateOfBirth.minusYears(100) : dateOfBirth;
        } catch (IllegalArgumentException | DateTimeException e) {
            throw new ValidationException("Date does not exist.", e);
        }
    }
}
