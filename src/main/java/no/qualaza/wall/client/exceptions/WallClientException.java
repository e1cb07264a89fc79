/*
 * Unchecked base failure for the client, carrying a retryable flag and an optional error body.
 * Both are fixed at construction, and errorBody is set only by the constructor that takes it and
 * stays null otherwise.
 */
package no.qualaza.wall.client.exceptions;

public class WallClientException extends RuntimeException {

    private final String errorBody;
    private final boolean retryable;

    public WallClientException(String message, boolean retryable) {
        super(message);
        this.retryable = retryable;
        errorBody = null;
    }

    public WallClientException(String message, String errorBody, boolean retryable) {
        super(message);
        this.errorBody = errorBody;
        this.retryable = retryable;
    }

    public WallClientException(String message, Throwable cause, boolean retryable) {
        super(message, cause);
        this.retryable = retryable;
        errorBody = null;
    }

    public WallClientException(Throwable cause, boolean retryable) {
        super(cause);
        this.retryable = retryable;
        errorBody = null;
    }

    public String getErrorBody() {
        return errorBody;
    }

    /**
     * Among the shown subclasses, only AccessTokenException passes true.
     */
    public boolean isRetryable() {
        return retryable;
    }
}
