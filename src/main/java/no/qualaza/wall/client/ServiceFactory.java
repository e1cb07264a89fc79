/*
 * Creates OkHttp-based service and login clients for a given endpoint URL, each sharing the
 * factory's clock and passing the same true flag.
 */
package no.qualaza.wall.client;

import java.time.Clock;

import no.qualaza.commons.security.jwt.JwtVerificationContext;
import no.qualaza.wall.client.util.OkHttpLoginClient;
import no.qualaza.wall.client.util.OkHttpServiceClient;

public class ServiceFactory {
    private final Clock clock;

    public ServiceFactory(Clock clock) {
        this.clock = clock;
    }

    public ServiceClient createServiceClient(String endpointUrl) {
        return new OkHttpServiceClient(clock, endpointUrl, true);
    }

    /**
     * The verification context goes only to the login client, whose login returns a JWT.
     */
    public LoginClient createLoginClient(String endpointUrl, JwtVerificationContext jwtVerificationContext) {
        return new OkHttpLoginClient(clock, endpointUrl, jwtVerificationContext, true);
    }
}
