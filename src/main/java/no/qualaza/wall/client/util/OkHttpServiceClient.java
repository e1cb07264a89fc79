package no.qualaza.wall.client.util;

import java.time.Clock;

import no.qualaza.wall.client.ServiceClient;
import no.qualaza.wall.client.model.AuthResponse;
import no.qualaza.wall.client.security.CommClient;
import no.qualaza.wall.client.security.WrappedCommClient;

/**
 * Talks to the service over OkHttp. With retry set, retryable failures are tried again
 * ({@link WrappedCommClient}).
 */
public class OkHttpServiceClient implements ServiceClient {

    protected final transient CommClient commClient;

    public OkHttpServiceClient(Clock clock, String serverUrl, boolean retry) {
        final CommClient client = new OkHttpClient(clock, serverUrl);
        commClient = retry ? WrappedCommClient.wrap(client) : client;
    }

    @Override
    public AuthResponse authenticate(String accessToken) {
        return commClient.authenticate(accessToken);
    }
}
