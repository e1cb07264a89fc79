/*
 * Supplies the current time in UTC and treats a moment as expired once it is no longer in the
 * future.
 */
package no.qualaza.foglight.common;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WebTimeService {

    public DateTime now() {
        return new DateTime(DateTimeZone.UTC);
    }

    public boolean hasExpired(DateTime when) {
        return !when.isAfterNow();
    }
}
