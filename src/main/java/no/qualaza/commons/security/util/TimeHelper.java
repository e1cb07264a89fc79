package no.qualaza.commons.security.util;

import j$.time.Instant;
import j$.util.DesugarDate;

import java.util.Date;

public final class TimeHelper {
    private TimeHelper() {
    }

    public static Instant from(final Date date) {
        return date == null ? null : DesugarDate.toInstant(date);
    }

    public static Date toDate(final Instant instant) {
        return instant == null ? null : DesugarDate.from(instant);
    }
}
