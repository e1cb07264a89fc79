/*
 * Hands out an access token obtained by exchanging a JWT from the JwtProvider with the
 * ServiceClient, caching the last AuthResponse and renewing it as it nears expiry. get, which is
 * synchronized, runs verify. verify fetches the first response, keeps one that never expires, and
 * refreshes one that expires within threshold minutes. getResponse does the exchange with retries,
 * after verifyJwt checks that the JWT still has over a minute left. lastResponse is the only
 * mutable state, and it is touched only by verify, which runs only under get's lock.
 */
package no.qualaza.wall.client.security;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.util.Require;
import no.qualaza.wall.client.AccessTokenProvider;
import no.qualaza.wall.client.JwtProvider;
import no.qualaza.wall.client.ServiceClient;
import no.qualaza.wall.client.StaticJwtProvider;
import no.qualaza.wall.client.exceptions.AccessTokenException;
import no.qualaza.wall.client.exceptions.JwtExpiredException;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PersistentTokenProvider implements AccessTokenProvider {

    /**
     * Minimum renewal lead time in minutes; the constructor raises any smaller threshold to this
     * value.
     */
    private static final int DEFAULT_THRESHOLD = 10; //minutes

    private static final Logger logger = LoggerFactory.getLogger(PersistentTokenProvider.class);

    /**
     * Allows three retries one second apart, so at most four authenticate calls, and retries only
     * failures that Utils.isRetryableException accepts; any other failure ends the attempt at
     * once.
     */
    private static final RetryPolicy<AuthResponse> AUTH_RETRY_POLICY = new RetryPolicy<AuthResponse>()
            .handleIf(Utils::isRetryableException)
            .withDelay(Duration.ofSeconds(1))
            .withMaxRetries(3);

    private final Clock clock;
    private final ServiceClient serviceClient;
    private final JwtProvider jwtProvider;
    private final int threshold;

    /**
     * Cached result of the last successful exchange; null until the first get.
     */
    private AuthResponse lastResponse;

    public PersistentTokenProvider(Clock clock, ServiceClient serviceClient, JwtProvider jwtProvider, int threshold) {
        this.clock = clock;
        this.serviceClient = Require.notNull(serviceClient, "Missing service client argument!");
        this.jwtProvider = Require.notNull(jwtProvider, "Missing jwt supplier argument!");
        // Clamp: a threshold of 5 becomes 10, while 15 stays 15.
        this.threshold = threshold < DEFAULT_THRESHOLD ? DEFAULT_THRESHOLD : threshold;
    }

    public PersistentTokenProvider(Clock clock, ServiceClient serviceClient, JwtProvider supplier) {
        this(clock, serviceClient, supplier, DEFAULT_THRESHOLD);
    }

    public PersistentTokenProvider(Clock clock, ServiceClient serviceClient, Jwt initialJwt) {
        this(clock, serviceClient, new StaticJwtProvider(initialJwt), DEFAULT_THRESHOLD);
    }

    public Jwt getJwt() {
        return jwtProvider.get();
    }

    @Override
    public synchronized String get() throws WallClientException {
        verify();
        return lastResponse.getAccessToken();
    }

    @Override
    public String getSubject() {
        return jwtProvider.get().getSubject();
    }

    private void verify() {
        if (lastResponse == null) {
            lastResponse = getResponse().orElseThrow(() -> new AccessTokenException("Could not get initial access token!"));
            return;
        }

        if (!lastResponse.expires()) {
            return;
        }

        // Renewal happens early: with the default threshold at time T, the token is refreshed once
        // it counts as expired at T plus 10 minutes, so callers are not handed a token about to
        // lapse.
        Instant measurementInstant = clock.instant().plus(threshold, ChronoUnit.MINUTES);
        if (lastResponse.isExpiredAt(measurementInstant)) {
            Optional<AuthResponse> optionalAuthResponse = getResponse();

            // A failed refresh is tolerated while the cached token is still valid now, so a short
            // outage inside the lead window keeps serving the old token.
            if (optionalAuthResponse.isPresent()) {
                lastResponse = optionalAuthResponse.get();
            } else {
                if (lastResponse.isExpiredAt(clock.instant())) { //And if even the actual token is out of date...
                    throw new AccessTokenException("All attempts of getting valid access token have failed!");
                }
            }
        }
    }

    /**
     * Each authentication call is retried under AUTH_RETRY_POLICY, after the JWT has passed
     * verifyJwt. Empty when every try has failed.
     */
    private Optional<AuthResponse> getResponse() {
        // Called outside the try, so a JwtExpiredException from verifyJwt escapes getResponse and
        // verify instead of becoming an empty result.
        final Jwt jwt = verifyJwt();
        try {
            return Optional.of(Failsafe.with(AUTH_RETRY_POLICY)
                    .get(() -> serviceClient.authenticate(jwt.getRawJwt())));
        } catch (WallClientException e) {
            logger.warn("Could not get access token.", e);
            return Optional.empty();
        }
    }

    private Jwt verifyJwt() {
        // The JWT must outlive the present moment by more than one minute before it is sent.
        final Instant futureInstant = clock.instant().plus(1, ChronoUnit.MINUTES);
        Jwt jwt = jwtProvider.get();
        if (!doesNotExpireBefore(jwt, futureInstant)) {
            throw new JwtExpiredException("Jwt has expired!");
        }
        return jwt;
    }

    private static boolean doesNotExpireBefore(Jwt jwt, Instant instant) {
        // A JWT without an expiry time fails this test, so verifyJwt rejects it as expired.
        return jwt.expires() && jwt.getExpireTime().isAfter(instant);
    }
}
