/*
 * Null-tolerant string helpers for length, emptiness and blankness tests, and for trimming
 * whitespace or a given character set from either end. strip composes stripStart and then
 * stripEnd. Null input is returned unchanged by the strip methods rather than causing a failure.
 */
package no.qualaza.commons.util;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class StringUtil {
    // Value String.indexOf returns for an absent character; the strip loops compare against it to
    // decide whether a character belongs to the strip set.
    public static final int INDEX_NOT_FOUND = -1;

    private StringUtil() {
    }

    public static boolean hasLength(String str) {
        return hasLength(str, true);
    }

    // When keepWhitespace is false, surrounding whitespace does not count towards the length.
    public static boolean hasLength(String str, boolean keepWhitespace) {
        if (str == null) {
            return false;
        }
        str = keepWhitespace ? str : str.trim();
        return str.length() > 0;
    }

    // Null and "" are blank through isEmpty; otherwise every character must satisfy
    // Character.isWhitespace, so "\t\n" is blank and " a " is not.
    public static boolean isBlank(final String string) {
        if (!isEmpty(string)) {
            for (int i = 0; i < string.length(); i++) {
                if (!Character.isWhitespace(string.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isEmpty(String str) {
        return isNull(str) || str.isEmpty();
    }

    public static String stripStart(String str, String stripChars) {
        int strip, end;
        // The length is read once into strip and used as the loop bound; null and "" come back as
        // given.
        if (str == null || (strip = str.length()) == 0) {
            return str;
        }
        // A null strip set means strip whitespace, while an empty set means strip nothing.
        if (stripChars == null) {
            end = 0;
            while ((end != strip) && Character.isWhitespace(str.charAt(end))) {
                end++;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            end = 0;
            // Moves end past each leading character found in stripChars; "xxabx" with "x" stops at
            // index 2 and returns "abx".
            while ((end != strip) && (stripChars.indexOf(str.charAt(end)) != INDEX_NOT_FOUND)) {
                end++;
            }
        }
        return str.substring(end);
    }

    public static String stripEnd(String str, String stripChars) {
        int strip;
        int end;
        if (str == null || (strip = (end = str.length())) == 0) {
            return str;
        }
        if (stripChars == null) {
            // end counts down from the length, so substring(0, end) keeps everything before the
            // trailing run; "xxabx" with "x" gives end 4 and "xxab".
            while ((end != 0) && Character.isWhitespace(str.charAt(end - 1))) {
                end--;
            }
        } else if (stripChars.isEmpty()) {
            return str;
        } else {
            while ((end != 0) && (stripChars.indexOf(str.charAt(end - 1)) != INDEX_NOT_FOUND)) {
                end--;
            }
        }
        return str.substring(0, end);
    }

    public static String strip(String str, String stripChars) {
        // Because the start is stripped first, a string made only of strip characters is already
        // "" when stripEnd runs.
        if (isEmpty(str)) {
            return str;
        }
        return stripEnd(stripStart(str, stripChars), stripChars);
    }

    public static boolean isNull(String str) {
        return str == null;
    }
}
