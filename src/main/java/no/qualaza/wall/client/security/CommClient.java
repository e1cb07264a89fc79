package no.qualaza.wall.client.security;

import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;

/**
 * login returns the raw response payload, while authenticate returns a parsed AuthResponse. Both
 * report failures as WallClientException.
 */
public interface CommClient {

    /**
     * Performs a login against the service.
     *
     * @return the response payload.
     * @throws WallClientException in case of errors
     */
    String login(String authorizationHeader, boolean usePersistentToken) throws WallClientException;

    /**
     * Obtains an {@link AuthResponse} from the service.
     *
     * @return a new {@link AuthResponse}.
     * @throws WallClientException in case of errors
     */
    AuthResponse authenticate(String clientCredentials) throws WallClientException;

}
