package no.qualaza.wall.client.security;

import java.util.Objects;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtValidationException;
import no.qualaza.wall.client.JwtProvider;
import no.qualaza.wall.client.LoginClient;
import no.qualaza.wall.client.exceptions.JwtExpiredException;
import no.qualaza.wall.client.exceptions.LoginException;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;
import no.qualaza.wall.client.model.login.Application;
import no.qualaza.wall.client.model.login.LoginRequest;
import no.qualaza.wall.client.model.login.TokenCredential;
import no.qualaza.wall.client.model.login.UserClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple {@link JwtProvider} that exchanges the current JWT for a new one through the {@link LoginClient}
 * in case the current JWT meets the conditions set forth.
 */
public class PersistentJwtProvider implements JwtProvider {

    /**
     * Every argument is required. The initial JWT is returned until the first exchange succeeds.
     */
    public PersistentJwtProvider(Function<Jwt, Boolean> jwtThreshold, LoginClient loginClient, Jwt initialJwt, Application app, UserClient client) {
        this.jwt = Objects.requireNonNull(initialJwt, "Missing initial JWT.");
        this.app = Objects.requireNonNull(app, "Missing app arg.");
        this.client = Objects.requireNonNull(client, "Missing client arg.");
        this.jwtThreshold = Objects.requireNonNull(jwtThreshold, "Missing jwtThreshold arg.");
        this.loginClient = Objects.requireNonNull(loginClient, "Missing Wall service client.");
    }

    /**
     * Listeners run in registration order. A listener added twice is called twice.
     */
    public void addListener(Consumer<Jwt> listener) {
        this.jwtListeners.add(listener);
    }

    /**
     * Synchronized so that concurrent callers run at most one exchange at a time. Non-retryable
     * WallClientExceptions and JwtValidationExceptions propagate. All other failures are logged,
     * and the current JWT is returned unchanged.
     */
    @Override
    public synchronized Jwt get() throws JwtExpiredException, LoginException {

        // When a failure is swallowed, the returned JWT may already have passed its threshold, and
        // the next call tries the exchange again.
        if( shouldRefresh(this.jwt) ) {
            try {

                // If getNewJwt throws, the field keeps the old JWT. Listeners run before the field
                // is replaced, but fireEvent catches their failures, so the replacement always
                // happens.
                final Jwt newJwt = getNewJwt();

                /* First update listeners */
                fireEvent(newJwt);

                /* Then update internals */
                this.jwt = newJwt;

            } catch( WallClientException e ) {
                /* Rethrow any critical exception */
                if( !e.isRetryable() ){
                    throw e;
                }

                /* Swallow retryable exceptions */
                logger.warn("Non-critical: communication with TheWall failed", e);
            } catch( JwtValidationException e ) {
                /* Rethrow any validation failures regardless of the origin */
                throw e;
            } catch( Exception e ){
                // JwtValidationException is caught in its own clause before this one, so it is
                // rethrown rather than logged here. Moving this clause above it would swallow
                // validation failures.
                logger.warn("Non-critical: communication with TheWall failed", e);
            }
        }

        return this.jwt;
    }

    /* ------------------------------------------*\

                     P R I V A T E
            ~          &            ~
            ~   M E T H O D S          ~

    \*------------------------------------------ */

    /**
     * Notifies all listeners of the new JWT. Listener failures are logged and do not stop the others.
     *
     * @param newJwt the new JWT
     */
    private void fireEvent(Jwt newJwt) {
        jwtListeners.forEach((consumer) -> {
            try {
                consumer.accept(newJwt);
            } catch( Exception e ) {
                logger.error("Listener method failed!", e);
            }
        });
    }

    /**
     * Non-expiring JWTs are always refreshed.
     *
     * @param jwt the JWT to verify.
     */
    private boolean shouldRefresh(Jwt jwt) {
        // A JWT without expiry causes an exchange on every call to get, whatever the threshold
        // says.
        if( !jwt.expires() ){
            return true;
        }
        return this.jwtThreshold.apply(jwt);
    }

    /**
     * Exchanges the current JWT for a new one.
     */
    private Jwt getNewJwt() {
        /* Exchange the current JWT for an access token */
        final AuthResponse accessToken = loginClient.authenticate(jwt.getRawJwt());

        /* Prepare the login request */
        final LoginRequest loginRequest = LoginRequest.newBuilder()
                .withApp(app)
                .withClient(client)
                .withCredential(new TokenCredential(accessToken.getAccessToken()))
                .build();

        /* Obtain the JWT */
        return loginClient.login(loginRequest);
    }

    private static final Logger logger = LoggerFactory.getLogger(PersistentJwtProvider.class);

    /** See {@link #shouldRefresh(Jwt)} */
    private final Function<Jwt, Boolean> jwtThreshold;

    /**
     * Listeners can only be added, never removed.
     */
    private final List<Consumer<Jwt>> jwtListeners = new ArrayList<>();

    /** The current JWT */
    private Jwt jwt;

    private final Application app;

    private final UserClient client;

    /** Being used when the JWT needs to be refreshed. */
    private final LoginClient loginClient;

}
