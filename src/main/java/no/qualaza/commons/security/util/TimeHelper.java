/*
 * Converts between Date and Instant in both directions, passing null through as null instead of
 * throwing.
 */
package no.qualaza.commons.security.util;

import java.time.Instant;

import java.util.Date;

public final class TimeHelper {
    private TimeHelper() {
    }

    public static Instant from(final Date date) {
        return date == null ? null : date.toInstant();
    }

    public static Date toDate(final Instant instant) {
        return instant == null ? null : Date.from(instant);
    }
}
