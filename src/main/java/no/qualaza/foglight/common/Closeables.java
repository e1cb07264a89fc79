/*
 * Closes JDBC statements, result sets and other Closeable resources without letting a failure
 * escape. Each tryClose overload logs a warning instead of throwing and returns its argument, or
 * null when it was given null.
 */
package no.qualaza.foglight.common;

import java.io.Closeable;
import java.sql.ResultSet;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Closeables {
    private static final Logger logger = LoggerFactory.getLogger(Closeables.class);

    private Closeables() {
    }

    /**
     * A null argument is logged at debug level and returned as null. Any exception from close is
     * swallowed, and only the class name is logged, so the return value doesn't tell the caller
     * whether closing succeeded.
     */
    public static <T extends Closeable> T tryClose(T closeable) {
        if (closeable == null) {
            logger.debug("Nothing to close.");
            return null;
        }

        try {
            closeable.close();
        } catch (Exception ex) {
            logger.warn("Could not close instance of {}.", closeable.getClass().getName());
        }

        return closeable;
    }

    public static <T extends Statement> T tryClose(T statement) {
        if (statement == null) {
            logger.debug("Nothing to close.");
            return null;
        }

        try {
            statement.close();
        } catch (Exception ex) {
            logger.warn("Could not close instance of {}.", statement.getClass().getName());
        }

        return statement;
    }

    public static <T extends ResultSet> T tryClose(T set) {
        if (set == null) {
            logger.debug("Nothing to close.");
            return null;
        }

        try {
            set.close();
        } catch (Exception ex) {
            logger.warn("Could not close instance of {}.", set.getClass().getName());
        }

        return set;
    }
}
