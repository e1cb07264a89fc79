package no.qualaza.wall.client.security;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;

import java.util.function.Function;

import no.qualaza.commons.security.jwt.Jwt;

/**
 * Produces commonly used conditions for deciding when a JWT should be exchanged for a new one, evaluated
 * against the given {@link Clock}.
 */
public class JwtExchangeThresholdFactory {
    
    /**
     * Each condition reads this clock when it is applied, not when it is created, so the same
     * condition can turn from false to true later.
     */
    public JwtExchangeThresholdFactory(Clock clock){
        this.clock = clock;
    }

    /**
     * @return a condition that is true once the JWT expires within the given number of days.
     */
    public Function<Jwt, Boolean> expiresWithin(int days){
        return (jwt) -> {
            // Example: an expiry at day 30 with days 7 gives day 23, and the result is true
            // strictly after that instant. Zero days means true only once the JWT has expired.
            final Instant exchangeInstant = jwt.getExpireTime().minus(days, ChronoUnit.DAYS);
            return Instant.now(clock).isAfter(exchangeInstant);
        };
    }

    /**
     * @return a condition that is true once the JWT was issued more than the given number of days ago.
     */
    public Function<Jwt, Boolean> isOlderThan(int days){
        return (jwt) -> {
            // isAfter is strict, so at exactly the issue time plus the given days the result is
            // still false.
            final Instant exchangeInstant = jwt.getIssueTime().plus(days, ChronoUnit.DAYS);
            return Instant.now(clock).isAfter(exchangeInstant);
        };
    }

    /**
     * @return a condition that is true once the JWT was issued longer ago than the given duration.
     */
    public Function<Jwt, Boolean> isOlderThan(Duration duration){
        return (jwt) -> {
            // Same rule as the day-based variant, but the duration can be finer than whole days.
            final Instant exchangeInstant = jwt.getIssueTime().plus(duration);
            return Instant.now(clock).isAfter(exchangeInstant);
        };
    }

    private final Clock clock;
}
