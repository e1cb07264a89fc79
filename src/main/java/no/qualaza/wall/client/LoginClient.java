/*
 * Service client that can also log in, returning a JWT; the one-argument login delegates to the
 * two-argument form with keepSession set to false.
 */
package no.qualaza.wall.client;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtValidationException;
import no.qualaza.wall.client.exceptions.LoginException;
import no.qualaza.wall.client.model.login.LoginRequest;

public interface LoginClient extends ServiceClient {

    default Jwt login(LoginRequest request) throws JwtValidationException, LoginException {
        return login(request, false);
    }

    Jwt login(LoginRequest request, boolean keepSession);

}
