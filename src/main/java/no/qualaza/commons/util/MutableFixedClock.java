package no.qualaza.commons.util;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Objects;

/**
 * Simple extension of the Clock API that returns a fixed instant, allowing to move forward in time.
 */
public class MutableFixedClock extends Clock {

    private final ZoneId zoneId;
    /**
     * Not final: setInstant and windForward change what every later instant() call on this clock
     * returns.
     */
    private Instant currentTime;

    /**
     * A clock that always returns the specified fixed instant.
     *
     * @param zone         the time zone of the clock
     * @param fixedInstant the instant to use as a clock
     * @throws NullPointerException if any of the arguments are {@code null}
     */
    public MutableFixedClock(final ZoneId zone, final Instant fixedInstant) {

        zoneId = Objects.requireNonNull(zone);
        currentTime = Objects.requireNonNull(fixedInstant);
    }

    /**
     * @inheritDoc
     */
    @Override
    public ZoneId getZone() {

        return zoneId;
    }

    /**
     * @inheritDoc
     */
    @Override
    public Clock withZone(final ZoneId zone) {

        // The new clock starts at the current instant, but from then on moves independently of
        // this one. A null zone throws NullPointerException.
        return new MutableFixedClock(zone, currentTime);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Instant instant() {

        return currentTime;
    }

    /**
     * Sets the current time.
     *
     * @param instant the instant to set as the current time
     */
    public void setInstant(final Instant instant) {

        currentTime = instant;
    }

    /**
     * Adds the specified amount of seconds to the current time.
     *
     * @param amountInSeconds the seconds to add
     * @see #windForward(Duration)
     */
    public void windForward(final int amountInSeconds) {

        // Negative seconds move the clock back. Example: 90 adds PT1M30S.
        windForward(Duration.ofSeconds(amountInSeconds));
    }

    /**
     * Adds the specified amount to the current time.
     *
     * @param duration the duration to add to the current time
     * @see Clock#instant()
     */
    public void windForward(final Duration duration) {

        // Instant is immutable, so the field is replaced. Going past Instant.MAX or below
        // Instant.MIN throws DateTimeException.
        currentTime = currentTime.plus(duration);
    }
}
