/*
 * Builds access-token and JWT providers, passing the clock given at construction to every
 * persistent token provider.
 */
package no.qualaza.wall.client;

import java.time.Clock;
import java.util.Objects;

import java.util.function.Function;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.wall.client.model.login.Application;
import no.qualaza.wall.client.model.login.UserClient;
import no.qualaza.wall.client.security.FixedTokenProvider;
import no.qualaza.wall.client.security.PersistentJwtProvider;
import no.qualaza.wall.client.security.PersistentTokenProvider;

public final class ProviderFactory {

    private final Clock clock;

    /**
     * A null clock fails here with NullPointerException rather than later inside a provider.
     */
    public ProviderFactory(Clock clock) {
        this.clock = Objects.requireNonNull(clock);
    }

    /**
     * Wraps the single JWT in a StaticJwtProvider, so the persistent provider receives that same
     * token on every get.
     */
    public PersistentTokenProvider persistent(ServiceClient client, Jwt jwt) {
        return persistent(client, new StaticJwtProvider(jwt));
    }

    public PersistentTokenProvider persistent(ServiceClient client, JwtProvider jwtProvider) {
        return new PersistentTokenProvider(clock, client, jwtProvider);
    }

    public FixedTokenProvider fixed(String accessTokenValue) {
        return new FixedTokenProvider(accessTokenValue);
    }

    /**
     * The clock is not passed here; the JWT handler, login client, initial JWT, application and
     * user client go to the provider as given.
     */
    public PersistentJwtProvider seamless(Function<Jwt, Boolean> jwtHandler, LoginClient client, Jwt jwt, Application app,
                                          UserClient userClient) {
        return new PersistentJwtProvider(jwtHandler, client, jwt, app, userClient);
    }

}
