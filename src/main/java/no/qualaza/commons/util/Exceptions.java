package no.qualaza.commons.util;

import java.util.Objects;
import java.util.Optional;

/**
 * Tools for working with Exception instances.
 */
@SuppressWarnings( { "unchecked", "WeakerAccess" })
public final class Exceptions {

    private Exceptions() {
    }

    /**
     * Inspects the specified {@link Throwable} instance for causes of the specified type.
     *
     * @param throwable the instance to inspect for causes
     * @param cause     the cause type to check for
     * @return an Optional containing the {@link Throwable} instance matching the {@code cause}
     * type, otherwise an empty Optional if no causes of the specified type were found
     * @throws NullPointerException     if the cause argument is {@null}
     * @deprecated use {@link #locateCause(Throwable, Class)} instead of
     */
    @Deprecated
    public static Optional<Throwable> findCause(final Throwable throwable, final Class cause) {

        // A null throwable gives an empty Optional; only a null cause type throws.
        Objects.requireNonNull(cause);

        Throwable findThis = throwable;
        while (findThis != null) {

            // The throwable itself is tested before its causes. isInstance also matches subclasses
            // of the given type.
            if (cause.isInstance(findThis)) {
                return Optional.of(findThis);
            }


            // Walks the getCause() chain until it reaches null.
            findThis = findThis.getCause();
        }

        return Optional.empty();
    }

    /**
     * Inspects the specified {@link Throwable} instance for any causes of the specified type.
     *
     * @param t     the instance to inspect for causes
     * @param cause the cause type to check for
     * @return an Optional containing the {@link Throwable} instance matching the {@code cause}
     * type, otherwise an empty Optional if no causes of the specified type were found
     * @throws NullPointerException     if the cause argument is {@null}
     */
    public static <T extends Throwable> Optional<T> locateCause(final Throwable t, final Class<T> cause) {

        // A null t gives an empty Optional; only a null cause type throws.
        Objects.requireNonNull(cause);

        Throwable findThis = t;
        while (findThis != null) {

            if (cause.isInstance(findThis)) {
                // The cast holds because isInstance passed, so the nearest match in the chain is
                // returned.
                return Optional.of((T) findThis);
            }


            findThis = findThis.getCause();
        }

        return Optional.empty();
    }

    /**
     * Checks if the specified {@link Throwable} instance has any causes of the specified type.
     *
     * @param t     the instance to inspect for causes
     * @param cause the cause type to check for
     * @return {@code true} if the {@link Throwable} instance has a cause of the specified type, else {@code false}
     * @throws NullPointerException if the cause argument is {@null}
     */
    public static boolean isCausedBy(final Throwable t, final Class cause) {

        // Also checks the top-level instance, not only its causes.
        return locateCause(t, cause).isPresent();
    }

    /**
     * Fetches the root {@link Throwable} cause of the target instance. If the specified instance
     * does not have a root cause, then the instance itself is returned.
     *
     * @param t the instance
     * @return a new instance
     */
    public static Throwable findRootCause(final Throwable t){

        // Returns the last throwable in the chain. A throwable with no cause is returned as is,
        // and null t gives null.
        Throwable findThis = t;
        while (findThis != null) {

            if (findThis.getCause() == null) {
                return findThis;
            }

            findThis = findThis.getCause();
        }

        return t;
    }

}
