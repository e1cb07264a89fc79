/*
 * Expired-JWT failure marked not retryable, with no error body.
 */
package no.qualaza.wall.client.exceptions;

public class JwtExpiredException extends WallClientException {
    public JwtExpiredException(String message) {
        super(message, false);
    }
}
