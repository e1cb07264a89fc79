/*
 * Holds the shared retry predicate used by the Failsafe retry policies.
 */
package no.qualaza.wall.client.security;

import no.qualaza.wall.client.exceptions.WallClientException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Utils {
    private static final Logger logger = LoggerFactory.getLogger(Utils.class);

    private Utils() {
    }

    /**
     * False for null and for any other exception type; only a WallClientException that reports
     * isRetryable qualifies.
     */
    public static boolean isRetryableException(Throwable throwable) {
        return (throwable instanceof WallClientException && ((WallClientException)throwable).isRetryable());
    }
}
