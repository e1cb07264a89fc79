/*
 * JWT rejection carrying an error body, marked not retryable.
 */
package no.qualaza.wall.client.exceptions;

public class JwtRejectedException extends WallClientException {
    public JwtRejectedException(String message, String errorBody) {
        super(message, errorBody, false);
    }
}
