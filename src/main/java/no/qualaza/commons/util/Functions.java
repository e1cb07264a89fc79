package no.qualaza.commons.util;

import java.util.Objects;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Util tools for the {@link java.util.function.Function} API.
 */
public final class Functions {

    private Functions() {
    }

    /**
     * Returns a memoized Function object wrapping the specified Function.
     *
     * @param function the Function to wrap
     * @param <A>      the concrete argument type
     * @param <B>      the concrete return type
     * @return a new Function implementation
     */
    public static <A, B> Function<A, B> memoized(final Function<A, B> function) {

        return new MemoizedFunction<>(function);
    }

    /**
     * Memoized Function implementation.
     *
     * @param <A> the concrete argument type
     * @param <B> the concrete return type
     */
    private static class MemoizedFunction<A, B> implements Function<A, B> {

        /**
         * A plain HashMap with no locking. Entries are never evicted, so the cache grows with each
         * distinct argument (compared by equals and hashCode).
         */
        private final Map<A, B> cached = new HashMap<>();
        private final Function<A, B> function;

        /**
         * New MemoizedFunction instance.
         *
         * @param function the function that caches results
         * @throws NullPointerException if the function argument is {@code null}
         */
        MemoizedFunction(final Function<A, B> function) {

            this.function = Objects.requireNonNull(function);
        }

        /**
         * @inheritDoc
         */
        @Override
        public B apply(final A arg) {

            // containsKey is used rather than get() == null so that a cached null result is not
            // computed again.
            if (!cached.containsKey(arg)) {

                // If the function throws, nothing is cached and the next call with the same
                // argument tries again.
                final B result = function.apply(arg);
                cached.put(arg, result);
            }

            return cached.get(arg);
        }
    }
}
