/*
 * Unchecked exception for JWT validation failures that carries a RejectionCause next to the
 * message or cause, so callers can act on the reason.
 */
package no.qualaza.commons.security.jwt;

/**
 * Exception thrown when a JWT fails validation.
 */

public class JwtValidationException extends RuntimeException {
    private final RejectionCause rejectionCause;

    public JwtValidationException(final RejectionCause rejectionCause, final String message) {
        super(message);
        this.rejectionCause = rejectionCause;
    }

    public JwtValidationException(final RejectionCause rejectionCause, final Throwable e) {
        // With only a cause, getMessage returns the cause's toString, which toString then shows.
        super(e);
        this.rejectionCause = rejectionCause;
    }

    public RejectionCause getRejectionCause() {
        return rejectionCause;
    }

    public enum RejectionCause {
        ERROR, INVALID_FORMAT, INVALID_SIGNATURE, INVALID_ISSUER, INVALID_AUDIENCE, EXPIRED, NOT_VALID_YET
    }

    @Override
    public String toString() {
        return String.format("Cause[%s], message[%s]", rejectionCause, getMessage());
    }
}
