package no.qualaza.foglight.data;

/**
 * Thrown when a response body is not the JSON a parser expects.
 */
public class ParserException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParserException(String message) {
        super(message);
    }

    public ParserException(Throwable cause) {
        super(cause);
    }
}
