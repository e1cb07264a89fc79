/*
 * Supplies one fixed JWT; a null JWT is rejected at construction with NullPointerException.
 */
package no.qualaza.wall.client;

import java.util.Objects;

import no.qualaza.commons.security.jwt.Jwt;

public class StaticJwtProvider implements JwtProvider {

    private final Jwt jwt;

    public StaticJwtProvider(Jwt jwt) {
        this.jwt = Objects.requireNonNull(jwt, "Missing jwt arg.");
    }

    @Override
    public Jwt get() {
        return jwt;
    }
}
