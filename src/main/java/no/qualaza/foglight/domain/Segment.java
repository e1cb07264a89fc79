/*
 * Holds an ordered pair of values and compares by both, treating null as a value. Segment(a, b)
 * does not equal Segment(b, a).
 */
package no.qualaza.foglight.domain;

/**
 * The pair of consecutive points, from and to, that a position was matched between.
 */
public final class Segment<T> {
    private final T from;
    private final T to;

    public Segment(T from, T to) {
        this.from = from;
        this.to = to;
    }

    public T getFrom() {
        return from;
    }

    public T getTo() {
        return to;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Segment)) return false;
        Segment<?> other = (Segment<?>) o;
        return (from == null ? other.from == null : from.equals(other.from))
                && (to == null ? other.to == null : to.equals(other.to));
    }

    @Override
    public int hashCode() {
        // Each null side counts as 0, which keeps the hash consistent with equals. Swapping from
        // and to usually changes the hash, because from is multiplied by 31.
        return 31 * (from == null ? 0 : from.hashCode()) + (to == null ? 0 : to.hashCode());
    }

    @Override
    public String toString() {
        return "Segment [from=" + from + ", to=" + to + "]";
    }
}
