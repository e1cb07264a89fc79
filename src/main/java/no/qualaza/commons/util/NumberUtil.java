package no.qualaza.commons.util;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Basic tools for working with numbers.
 */

public class NumberUtil {

    /**
     * An optional minus sign, digits, then optionally a dot followed by at least one digit. "12"
     * and "-3.5" match; "+1", ".5" and "1." do not.
     */
    private static final String IS_NUMERIC_REGEX_PATTERN = "^-?\\d+(\\.\\d+)?$";
    private static final Logger LOG = LoggerFactory.getLogger(NumberUtil.class);//NOSONAR

    /**
     * Hide constructor.
     */
    private NumberUtil() {
    }

    /**
     * Checks i the specified number is in the range of the low and high bounds (inclusively).
     *
     * @param number the value to check
     * @param low    the low range bound
     * @param high   the high range bound
     * @return {@code true} if the number is between the low and high range (inclusively)
     * @throws NullPointerException if any of the arguments are {@code null}
     */
    public static boolean isInRange(final Long number, final Long low, final Long high) {

        Require.notNull(number, "Missing number argument.");
        Require.notNull(low, "Missing low argument.");
        Require.notNull(high, "Missing high argument.");

        // A reversed range is rejected rather than answered with false.
        if (low > high) {
            throw new IllegalArgumentException("Low is greater than High.");
        }

        return low <= number && number <= high;
    }

    /**
     * Checks i the specified number is in the range of the low and high bounds (inclusively).
     *
     * @param number the value to check
     * @param low    the low range bound
     * @param high   the high range bound
     * @return {@code true} if the number is between the low and high range (inclusively)
     * @throws NullPointerException if any of the arguments are {@code null}
     */
    public static boolean isInRange(final Integer number, final Integer low, final Integer high) {

        Require.notNull(number, "Missing number argument.");
        Require.notNull(low, "Missing low argument.");
        Require.notNull(high, "Missing high argument.");

        // The Integer arguments are checked before Long.valueOf unboxes them, so a null never
        // reaches the unboxing.
        return isInRange(Long.valueOf(number), Long.valueOf(low), Long.valueOf(high));
    }

    /**
     * Checks if the specified string is a number.
     *
     * @param number the string to check
     * @return {@code true} if the number is numeric, else {@code false}
     * @throws IllegalArgumentException if the string argument is {@code null} or empty
     */
    public static boolean isNumber(final String number) {

        return isNumber(number, Locale.getDefault());
    }


    /**
     * Checks if the specified string is a number for the specified locale.
     *
     * @param number the string to check
     * @param locale the locale
     * @return {@code true} if the number is numeric, else {@code false}
     * @throws IllegalArgumentException if the string or locale argument is {@code null} or empty
     */
    public static boolean isNumber(final String number, final Locale locale) {

        if (StringUtil.isEmpty(number)) {
            throw new IllegalArgumentException("Missing or empty input argument.");
        }

        String regexPattern = IS_NUMERIC_REGEX_PATTERN;
        // Only the country is compared, so any locale with country "NO" uses the comma whatever
        // its language. A locale without a country never matches.
        if (locale.getCountry().equals(new Locale("no", "NO").getCountry())) {

            // This turns the escaped "\\." into "\\,", which matches a literal comma. Under "NO",
            // "-1,5" matches and "1.5" does not.
            regexPattern = regexPattern.replace('.', ',');
        }

        return number.matches(regexPattern);
    }

    /**
     * Checks if the specified String is an integer, for example of '12345'.
     *
     * @param number the String to check
     * @return {@code true} if the string is an integer
     * @throws IllegalArgumentException if the number argument is {@code null} or empty
     */
    public static boolean isInteger(final String number) {

        return isWholeNumber(number, false);
    }

    /**
     * Checks if the specified String is a long, for example of '12345'.
     *
     * @param number the String to check
     * @return {@code true} if the string is a long
     * @throws IllegalArgumentException if the number argument is {@code null} or empty
     */
    public static boolean isLong(final String number) {

        return isWholeNumber(number, true);
    }


    /**
     * Decided by parsing, so range matters: "2147483648" is a long but not an integer. A leading
     * '+' as in "+5" is accepted here, unlike in isNumber.
     */
    private static boolean isWholeNumber(final String number, final boolean setAsLong) {

        if (StringUtil.isEmpty(number)) {
            throw new IllegalArgumentException("Missing or empty input argument.");
        }

        try {

            if (setAsLong) {
                Long.parseLong(number);
            } else {
                Integer.parseInt(number);
            }

            return true;

        } catch (final NumberFormatException nfe) {

            return false;
        }
    }
}
