/*
 * A serializable supplier of a JWT, usable as a lambda.
 */
package no.qualaza.wall.client;

import java.io.Serializable;
import java.util.function.Supplier;

import no.qualaza.commons.security.jwt.Jwt;

@FunctionalInterface
public interface JwtProvider extends Serializable, Supplier<Jwt> {
}
