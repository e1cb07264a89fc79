/*
 * Decorates another CommClient so that authenticate and login each run under their own Failsafe
 * retry policy, with all real work delegated to the wrapped client. The private constructor makes
 * wrap the only way to build one.
 */
package no.qualaza.wall.client.security;

import java.time.Duration;

import net.jodah.failsafe.Failsafe;
import net.jodah.failsafe.RetryPolicy;

import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;

/**
 * This class wraps an instance of CommClient to allow for automatic retries
 */
public class WrappedCommClient implements CommClient {

    /**
     * Three retries one second apart, so at most four calls; only exceptions passing
     * Utils.isRetryableException are retried, and others propagate after the first try.
     */
    private final static RetryPolicy<AuthResponse> AUTH_RETRY_POLICY = new RetryPolicy<AuthResponse>()
            .handleIf(Utils::isRetryableException)
            .withDelay(Duration.ofSeconds(1))
            .withMaxRetries(3);

    /**
     * Same settings as AUTH_RETRY_POLICY, typed for the String result of login.
     */
    private final static RetryPolicy<String> JWT_RETRY_POLICY = new RetryPolicy<String>()
            .handleIf(Utils::isRetryableException)
            .withDelay(Duration.ofSeconds(1))
            .withMaxRetries(3);

    private final CommClient commClient;

    /**
     * No null check: a null commClient fails only on the first call.
     */
    private WrappedCommClient(CommClient commClient) {
        this.commClient = commClient;
    }

    public static CommClient wrap(CommClient commClient) {
        return new WrappedCommClient(commClient);
    }

    @Override
    public AuthResponse authenticate(String jwt) {
        return Failsafe.with(AUTH_RETRY_POLICY).get(() -> commClient.authenticate(jwt));
    }

    @Override
    public String login(String loginRequest, boolean startSession) throws WallClientException {
        return Failsafe.with(JWT_RETRY_POLICY).get(() -> commClient.login(loginRequest, startSession));
    }
}
