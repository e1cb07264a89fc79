package no.qualaza.wall.client.security;

import java.io.Serializable;

import no.qualaza.wall.client.model.login.Application;
import no.qualaza.wall.client.model.login.Credential;
import no.qualaza.wall.client.model.login.LoginRequest;
import no.qualaza.wall.client.model.login.UserClient;
import no.qualaza.wall.client.model.login.UserDetails;

/**
 * Transforms a {@link LoginRequest} to a JSON representation as a string.
 */
public interface RequestBuilder extends Serializable {

    /**
     * Transforms a {@link LoginRequest} to a JSON representation as a string.
     *
     * @param loginRequest The login details.
     * @return The login details as a JSON string.
     */
    String build(LoginRequest loginRequest);

    /**
     * Builds a LoginRequest from the parts and hands it to build(LoginRequest), so implementations
     * only have to serialize that one form.
     */
    default String build(Application app, UserClient client, Credential credential, UserDetails userDetails) {
        return build(LoginRequest.newBuilder()
                .withApp(app)
                .withClient(client)
                .withCredential(credential)
                .withUserDetails(userDetails)
                .build());
    }
}
