/*
 * Holds a string that is consumed from the front, so each slice or number read removes those
 * characters and successive calls walk through the text.
 */
package no.qualaza.android.vegviseren.util;

public class ParseBucket {

    String contents;

    public ParseBucket(final String contents) {
        this.contents = contents;
    }

    public String getSlice(final int length) {
        String item = new String(contents.substring(0, length));
        contents = contents.substring(length);
        return item;
    }

    public Integer getNumber(final int digits) {
        return Integer.parseInt(getSlice(digits));
    }

    /**
     * Reads the leading run of digits, so "12AB" gives 12 and leaves "AB"; with no leading digit
     * it returns 0 and consumes nothing.
     */
    public Integer getNumber() {
        int digits = 0;
        while (digits < contents.length()) {
            char c = contents.charAt(digits);
            if (Character.isDigit(c)) {
                digits++;
            } else {
                break;
            }
        }
        if (digits == 0) {
            return 0;
        }
        return getNumber(digits);
    }
}
