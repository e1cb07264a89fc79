/*
 * Builds an uncaught-exception handler that logs the thread's name and the throwable at error
 * level through the given SLF4J logger.
 */
package no.qualaza.commons.util;

import org.slf4j.Logger;

public final class Threads {


    private Threads() {}


    public static Thread.UncaughtExceptionHandler getExceptionHandler(Logger logger) {
        return (thread, err) -> logger.error("Uncaught exception from thread {}.", thread.getName(), err);
    }
}
