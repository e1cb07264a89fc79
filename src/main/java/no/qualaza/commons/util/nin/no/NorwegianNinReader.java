package no.qualaza.commons.util.nin.no;

import java.time.LocalDate;

import no.qualaza.commons.util.StringUtil;
import no.qualaza.commons.util.nin.NationalIdentificationNumber;
import no.qualaza.commons.util.nin.NationalIdentificationNumberReader;

/**
 * Validates and determines number type of Norwegian National Identification
 * Numbers.  The number types are Social Security Number (standard), D, H and
 * FH-numbers.
 */
public class NorwegianNinReader implements NationalIdentificationNumberReader<NorwegianNin> {

    // Offset for converting ASCII digit characters to their int values.
    private static final char ASCII_NUMBER_OFFSET = '0';
    private static final int DAY_DIGIT_1_IDX = 0;
    private static final int DAY_DIGIT_2_IDX = 1;
    private static final int MONTH_DIGIT_1_IDX = 2;
    private static final int MONTH_DIGIT_2_IDX = 3;
    private static final int YEAR_DIGIT_1_IDX = 4;
    private static final int YEAR_DIGIT_2_IDX = 5;
    private static final int SERIES_DIGIT_1_IDX = 6;
    private static final int SERIES_DIGIT_2_IDX = 7;
    private static final int SERIES_DIGIT_3_IDX = 8;
    private static final int CHECKSUM_DIGIT_1_IDX = 9;
    private static final int CHECKSUM_DIGIT_2_IDX = 10;
    private static final int SSN_LENGTH = 11;

    protected static final String ISO_COUNTRY_CODE = "NO";

    /**
     * Surrounding whitespace is trimmed first, so a whitespace-only string ends as an
     * IllegalArgumentException, not a ValidationException.
     */
    @Override
    public NorwegianNin read(final String number) throws ValidationException {
        // Validate
        return parse(number.trim());
    }

    @Override
    public String getNation() {
        return ISO_COUNTRY_CODE;
    }

    /**
     * Parses the supplied String into a Norwegian NIN.
     *
     * @param number SSN to parse.
     * @return representation of Norwegian NIN.
     * @throws IllegalArgumentException if number was blank
     * @throws ValidationException      if the <tt>number</tt> was invalid
     */
    private NorwegianNin parse(final String number) throws ValidationException {

        if (StringUtil.isBlank(number)) {
            throw new IllegalArgumentException("No social security number argument supplied.");
        }

        if (number.length() != SSN_LENGTH) {
            String errorMsg = String.format("Norwegian social security numbers are '%d' digits.", SSN_LENGTH);
            throw new ValidationException(errorMsg);
        }

        // Length and digit checks must come first, because extractNumberType and the checksum
        // index all eleven characters and subtract '0' from each.
        try {
            Long.parseLong(number);
        } catch (final NumberFormatException e) {
            String errorMsg = String.format("'%s' contains non-digit characters.", number);
            throw new ValidationException(errorMsg);
        }

        // The type decides below whether a date and gender exist, so it is read before them.
        final NumberType numberType = extractNumberType(number);

        final LocalDate dateOfBirth;
        final NationalIdentificationNumber.GenderSupport.Gender gender;

        // FH numbers carry no date of birth or gender.
        if (numberType != NumberType.FH_NUMBER) {
            // An FH first digit of 8 or 9 would give a day of 40 to 59 after the offset, which
            // extractDay rejects.
            dateOfBirth = extractDateOfBirth(number);
            gender = extractGender(numberType, number);
        } else {
            dateOfBirth = null;
            gender = null;
        }

        validateCheckSumForSocialSecurityNumber(number);

        return new NorwegianNin(number, numberType, gender, dateOfBirth);

    }

    /**
     * Extracts the gender from the supplied number.  This method does not
     * validate anything regarding the input number.
     *
     * @param type          NumberType
     * @param socialSecNumb SSN
     * @return gender
     */
    private static NationalIdentificationNumber.GenderSupport.Gender extractGender(
            final NumberType type, final String socialSecNumb) {
        if (type == NumberType.FH_NUMBER) {
            throw new IllegalArgumentException("FH numbers do not contain valid genders.");
        }
        // The parity of the char equals the parity of the digit because '0' has an even code, e.g.
        // '7' is odd, so MALE.
        final char genderDigit = socialSecNumb.charAt(SERIES_DIGIT_3_IDX);
        return genderDigit % 2 == 0 ? NationalIdentificationNumber.GenderSupport.Gender.FEMALE
                : NationalIdentificationNumber.GenderSupport.Gender.MALE;
    }

    /**
     * Extracts the date of birth from the supplied social security number.
     *
     * @param socSecNumb Social Security Number
     * @return date of birth
     * @throws ValidationException if the date contains illegal date fields.
     */
    private static LocalDate extractDateOfBirth(final String socSecNumb) throws ValidationException {
        final int day = extractDay(socSecNumb);
        final int month = extractMonth(socSecNumb);
        final int year = extractYear(socSecNumb);
        try {
            // LocalDate.of rejects days past the end of the month, such as 31 in April, which the
            // range checks in extractDay let through.
            return LocalDate.of(year, month, day);
        } catch (Exception e) {
            throw new ValidationException("Date does not exist.");
        }
    }

    /**
     * Extracts the day from the supplied string.  Days of 41 and above are
     * offset by 40, as in D numbers.
     *
     * @param socSecNumb SSN
     * @return day
     * @throws ValidationException if the day did not exist.
     */
    private static int extractDay(final String socSecNumb) throws ValidationException {
        int day = Integer.parseInt(socSecNumb.substring(DAY_DIGIT_1_IDX, DAY_DIGIT_2_IDX + 1));
        // A first day digit of 4 to 7 marks a D number: 41 becomes 1 and 71 becomes 31. A day of
        // exactly 40 is left as is and fails the range check.
        if (day >= 41) {
            day -= 40;  // D numbers are offset by 40.
        }
        if (day > 31 || day < 1) {
            throw new ValidationException(String.format("%s contains an illegal day.", socSecNumb));
        }
        return day;
    }

    /**
     * Extracts the month.  Months of 41 and above are offset by 40, as in
     * H numbers.
     *
     * @param socSecNumb The SSN
     * @return month number (e.g. 8 for August)
     * @throws ValidationException If the month did not exist.
     */
    private static int extractMonth(String socSecNumb) throws ValidationException {
        int month = Integer.parseInt(socSecNumb.substring(MONTH_DIGIT_1_IDX, MONTH_DIGIT_2_IDX + 1));
        // The offset is applied whatever the type, so a D number whose month also carries 40 still
        // parses.
        if (month >= 41) {
            month -= 40; // H numbers
        }
        if (month > 12 || month < 1) {
            throw new ValidationException(String.format("%s contains an illegal month.", socSecNumb));
        }
        return month;
    }

    /**
     * Extracts the year
     *
     * @param socSecNumButt SSN format string
     * @return year based on the codes encoded in the socSecNumButt
     * @throws ValidationException If the year did not exist
     */
    private static int extractYear(String socSecNumButt) throws ValidationException {
        final int numYear =
                Integer.parseInt(socSecNumButt.substring(YEAR_DIGIT_1_IDX, YEAR_DIGIT_2_IDX + 1));
        if (numYear > 99 || numYear < 0) {
            throw new ValidationException(String.format("%s contains an illegal year.", socSecNumButt));
        }
        final int numSeries =
                Integer.parseInt(socSecNumButt.substring(SERIES_DIGIT_1_IDX, SERIES_DIGIT_3_IDX + 1));
        // Series 500 to 749 gives 1855 to 1899 for years 55 to 99, else 2000 to 2054. Series 0 to
        // 499 gives the 1900s. Series 900 to 999 with a year above 39 gives 1940 to 1999. Other
        // series with years 0 to 39 give 2000 to 2039. Series 750 to 899 with a year above 39 is
        // rejected. E.g. series 512 with year 60 gives 1860.
        int year = 2000;
        if (numSeries >= 500 && numSeries <= 749) {
            if (numYear > 54) {
                year = 1800;
            }
        } else if ((numSeries >= 0 && numSeries <= 499) || (numSeries >= 900 && numYear > 39)) {
            year = 1900;
        } else if (numYear > 39) {
            throw new ValidationException(
                    String.format("%s contains an illegal year.  The algorithm for SSN does not " +
                                    "issues numbers which include birth years above 2039.",
                            socSecNumButt
                    ));
        }
        return year + numYear;
    }

    private static NumberType extractNumberType(String ninApiProper) throws ValidationException {
        NumberType numberType = fromSocialSecurityNumber(ninApiProper);
        if (numberType.equals(NumberType.UNKNOWN_FORMAT)) {
            throw new ValidationException("Unsupported number type.");
        }
        return numberType;
    }

    private static void validateCheckSumForSocialSecurityNumber(final String ninApiProper) throws ValidationException {

        final int[] digitArray = new int[SSN_LENGTH];

        for (int i = 0; i < SSN_LENGTH; i++) {
            digitArray[i] = (ninApiProper.charAt(i) - ASCII_NUMBER_OFFSET);
        }

        final int d1 = digitArray[DAY_DIGIT_1_IDX];
        final int d2 = digitArray[DAY_DIGIT_2_IDX];
        final int m1 = digitArray[MONTH_DIGIT_1_IDX];
        final int m2 = digitArray[MONTH_DIGIT_2_IDX];
        final int y1 = digitArray[YEAR_DIGIT_1_IDX];
        final int y2 = digitArray[YEAR_DIGIT_2_IDX];
        final int s1 = digitArray[SERIES_DIGIT_1_IDX];
        final int s2 = digitArray[SERIES_DIGIT_2_IDX];
        final int s3 = digitArray[SERIES_DIGIT_3_IDX];

        // Weights 3 7 6 1 8 9 4 5 2 apply to the first nine digits. The control is 11 minus the
        // remainder, or 0 for a remainder of 0.
        final int sum1 = ((3 * d1) + (7 * d2) + (6 * m1) + m2 + (8 * y1) + (9 * y2) + (4 * s1)
                + (5 * s2) + (2 * s3)) % 11;
        // A remainder of 1 yields 10, which no single digit equals, so such numbers always fail.
        final int check1 = (sum1 == 0) ? 0 : (11 - sum1);

        if (digitArray[CHECKSUM_DIGIT_1_IDX] != check1) {
            throw new ValidationException("Invalid checksum.");
        }

        // This uses check1, which the previous test has proven equal to the tenth digit.
        final int sum2 = ((5 * d1) + (4 * d2) + (3 * m1) + (2 * m2) + (7 * y1) + (6 * y2)
                + (5 * s1) + (4 * s2) + (3 * s3) + (2 * check1));
        final int mod2 = sum2 % 11;
        final int check2 = (mod2 == 0) ? 0 : (11 - mod2);

        if (digitArray[CHECKSUM_DIGIT_2_IDX] != check2) {
            throw new ValidationException("Invalid checksum.");
        }
    }

    /**
     * Parses the supplied ASCII number type and returns a NumberType wrapper
     * which tells us what kind of number we are dealing with.
     *
     * @param ninApiProper the number as a String of digits
     * @return the number type, or UNKNOWN_FORMAT if none matched
     */
    private static NumberType fromSocialSecurityNumber(final String ninApiProper) {

        final int[] digitArray = new int[SSN_LENGTH];

        for (int i = 0; i < SSN_LENGTH; i++) {
            digitArray[i] = (ninApiProper.charAt(i) - ASCII_NUMBER_OFFSET);
        }

        final int digit1 = digitArray[0];

        // Order matters: 8 or 9 is FH and 4 to 7 is D, so the month digit is only consulted for
        // first digits 0 to 3.
        if (digit1 == 8 || digit1 == 9) {
            return NumberType.FH_NUMBER;
        }

        if (digit1 > 3 && digit1 < 8) {
            return NumberType.D_NUMBER;
        }

        int digit3 = digitArray[2];
        // A third digit of 4 or 5 is an H number, a month of 41 to 52 once extractMonth removes
        // the offset.
        if (digit1 >= 0 && digit1 < 4 && (digit3 == 4 || digit3 == 5)) {
            return NumberType.H_NUMBER;
        }

        if (digit1 >= 0 && digit1 < 4 && (digit3 == 0 || digit3 == 1)) {
            return NumberType.REGULAR;
        }

        // A first digit of 0 to 3 with a third digit of 2, 3 or 6 to 9 ends here, and read rejects
        // it.
        return NumberType.UNKNOWN_FORMAT;
    }

    protected enum NumberType {
        REGULAR, D_NUMBER, H_NUMBER, FH_NUMBER, UNKNOWN_FORMAT
    }
}
