/*
 * Login failure carrying an error body, marked not retryable.
 */
package no.qualaza.wall.client.exceptions;

public class LoginException extends WallClientException {
    public LoginException(String message, String errorBody) {
        super(message, errorBody, false);
    }
}
