/*
 * Argument checks that return the checked value on success, so a call can sit inline in an
 * assignment, and throw IllegalArgumentException on failure. Most checks pass the caller's message
 * through String.format with optional arguments. The shorter overloads forward the shared empty
 * argument array, so their message is still used as a format string. String checks defer to
 * StringUtil and range checks to NumberUtil.
 */
package no.qualaza.commons.util;

import java.util.Objects;
import java.util.Optional;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

@SuppressWarnings({"unused"})
public class Require {

    // Shared zero-length argument array for overloads without format arguments. Messages sent this
    // way must not contain a specifier such as %s, since String.format would then throw
    // MissingFormatArgumentException instead of the intended IllegalArgumentException.
    private static final Object[] EMPTY = {};

    private Require() {
    }

    // Membership is tested with Collection.contains, so equality follows the collection's own
    // rules.
    public static <T> T contains(Collection<T> collection, T element, String message) {
        contains(collection, element, message, EMPTY);
        return element;
    }

    public static <T> T contains(Collection<T> collection, T element, String message, Object... args) {
        // A null collection is rejected with this fixed message before the membership test, so the
        // caller's message is used only when the element is absent.
        notNull(collection, "Missing collection argument.");
        if (!collection.contains(element)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return element;
    }

    public static String matches(String pattern, String str, String message) {
        return matches(pattern, str, message, EMPTY);
    }

    public static String matches(String pattern, String str, String message, Object... args) {
        // Pattern.matches compiles the pattern on every call and requires the whole string to
        // match, not just part of it; with pattern "[a-z]+", "abc" passes and "abc1" is rejected.
        if (!Pattern.matches(pattern, str)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return str;
    }

    public static <T> T notNull(T ref, String message) {
        return notNull(ref, message, EMPTY);
    }

    public static <T> T notNull(T ref, String message, Object... args) {
        if (Objects.isNull(ref)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return ref;
    }

    // No caller message is taken; for value 12, min 1 and max 10 the failure text reads "12 is not
    // within range [1, 10]."
    public static Long inRange(Long value, Long min, Long max) {
        if (!NumberUtil.isInRange(value, min, max)) {
            throw new IllegalArgumentException(String.format("%d is not within range [%d, %d].", value, min, max));
        }
        return value;
    }

    public static Integer inRange(Integer value, Integer min, Integer max) {
        if (!NumberUtil.isInRange(value, min, max)) {
            throw new IllegalArgumentException(String.format("%d is not within range [%d, %d].", value, min, max));
        }
        return value;
    }

    public static String notBlank(String str, String message) {
        return notBlank(str, message, EMPTY);
    }

    public static String notBlank(String str) {
        return notBlank(str, "Blank argument supplied!", EMPTY);
    }

    // StringUtil.isBlank treats null, "" and whitespace-only strings as blank, so " " fails here
    // although it passes hasLength.
    public static String notBlank(String str, String message, Object... args) {
        if (StringUtil.isBlank(str)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return str;
    }

    public static String hasLength(String str, String message) {
        return hasLength(str, message, EMPTY);
    }

    public static String hasLength(String str) {
        return hasLength(str, "Argument with no length supplied!", EMPTY);
    }

    // Whitespace counts towards the length here, so " " passes; only null and "" are rejected.
    public static String hasLength(String str, String message, Object... args) {
        if (!StringUtil.hasLength(str)) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return str;
    }

    public static Collection<?> notEmpty(Collection<?> collection, String message) {
        return notEmpty(collection, message, EMPTY);
    }

    // The detail is the single format argument for message; "Missing %s" with detail "users"
    // yields "Missing users".
    public static <T> List<T> notEmpty(List<T> list, String message, String detail) {
        assertNotEmpty(list, message, detail);
        return list;
    }

    // No arguments are passed, but the message still goes through String.format in assertNotEmpty.
    public static <T> List<T> notEmpty(List<T> list, String message) {
        assertNotEmpty(list, message);
        return list;
    }

    public static <T> Set<T> notEmpty(Set<T> set, String message, String detail) {
        assertNotEmpty(set, message, detail);
        return set;
    }

    public static <T> Set<T> notEmpty(Set<T> set, String message) {
        assertNotEmpty(set, message);
        return set;
    }

    // Checked inline because Map is not a Collection, using the same detail-as-format-argument
    // rule as the list and set versions.
    public static <T, Y> Map<T, Y> notEmpty(Map<T, Y> map, String message, String detail) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(String.format(message, detail));
        }
        return map;
    }

    // Unlike most checks, the message is used as is without String.format, so a literal % in it is
    // kept.
    public static <T, Y> Map<T, Y> notEmpty(Map<T, Y> map, String message) {
        if (map == null || map.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return map;
    }

    // The String varargs are cast to Object[] so String.format takes them as its argument array,
    // each string filling one specifier.
    private static void assertNotEmpty(Collection collection, String message, String... args) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(String.format(message, (Object[]) args));
        }
    }

    // The two-argument Collection overload routes here with the empty array.
    public static Collection<?> notEmpty(Collection<?> collection, String message, Object... args) {
        if (collection == null || collection.isEmpty()) {
            throw new IllegalArgumentException(String.format(message, args));
        }
        return collection;
    }

    // Returns the contained value rather than the Optional; a null Optional fails like an empty
    // one, and the message is not formatted.
    public static <T> T notEmpty(Optional<T> optional, String message) {
        if (optional == null || !optional.isPresent()) {
            throw new IllegalArgumentException(message);
        }
        return optional.get();
    }

    // The comparison is strict and the limit comes first: with limit 0, value 0 throws and value 1
    // returns 1.
    public static int greaterThan(int limit, int value) {
        if (value <= limit) {
            throw new IllegalArgumentException(String.format("Illegal value %d < threshold %d", value, limit));
        }
        return value;
    }

    // The int limit is widened to long for the comparison; a value equal to the limit is still
    // rejected.
    public static long greaterThan(int limit, long value) {
        if (value <= limit) {
            throw new IllegalArgumentException(String.format("Illegal value %d < threshold %d", value, limit));
        }
        return value;
    }
}
