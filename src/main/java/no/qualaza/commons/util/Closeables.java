package no.qualaza.commons.util;

import java.io.Closeable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tools for closing instances of {@link Closeable}.
 */
public final class Closeables {

    private static final Logger logger = LoggerFactory.getLogger(Closeables.class);

    /**
     * Hide constructor.
     */
    private Closeables() {}


    /**
     * Closes the specified {@link Closeable} instance. If the instance is {@code null} or if any exception occurs
     * during close operation, the operation is just ignored.
     *
     * @param <T>       the concrete class type specification
     * @param closeable the {@link Closeable} instance to close
     * @return the instance to close
     */
    public static <T extends Closeable> T tryClose(final T closeable) {

        // null is accepted; it is only logged at debug level and returned.
        if (closeable != null) {

            try {
                closeable.close();
            }catch (Exception cause){
                // The exception is swallowed and only the class name is logged. The instance is
                // returned either way, so the call can be used inline.
                logger.warn("Could not close instance of {}.", closeable.getClass().getName());
            }

        } else {

            logger.debug("Nothing to close.");
        }

        return closeable;
    }
}
