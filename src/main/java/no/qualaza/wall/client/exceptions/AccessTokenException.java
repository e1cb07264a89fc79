/*
 * Access-token failure marked retryable, with no error body.
 */
package no.qualaza.wall.client.exceptions;

public class AccessTokenException extends WallClientException {
    public AccessTokenException(String message) {
        super(message, true);
    }
}
