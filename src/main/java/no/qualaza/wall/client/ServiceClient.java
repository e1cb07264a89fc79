/*
 * Serializable client that authenticates an access token against a service.
 */
package no.qualaza.wall.client;

import java.io.Serializable;

import no.qualaza.wall.client.model.AuthResponse;

public interface ServiceClient extends Serializable {

    AuthResponse authenticate(String accessToken);

}
