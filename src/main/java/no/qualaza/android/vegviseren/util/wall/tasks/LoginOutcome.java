/*
 * Outcomes of a login attempt, keyed by the numeric error codes the login API reports, plus two
 * negative codes that exist only on the client side.
 */
package no.qualaza.android.vegviseren.util.wall.tasks;

public enum LoginOutcome {
    OK(0),

    INVALID_CREDENTIALS(9),

    NO_LICENSE(10),

    DEVICE_IS_BLACKLISTED(20),

    APP_VERSION_IS_BLACKLISTED(23),

    EXPIRED(15),

    UNAUTHORIZED_DEVICE(24),

    BLOCKED_USER(25),

    USER_PENDING_ACTIVATION(32),

    EVAL_NOT_ALLOWED_FOR_APP(33),

    EVALUATION_AVAILABLE(34),

    REQUESTING_REGISTRATION(35),

    BLOCKED_LICENSE(36),

    EVAL_NOT_ALLOWED_FOR_KEY(38),

    EVAL_NOT_ALLOWED_DEVICE_ASSOCIATED_WITH_ANOTHER_KEY(39),

    EVAL_NOT_ALLOWED_INVALID_REGISTRATION_DETAILS(40),

    /**
     * This is not an API error.
     */
    JWT_VALIDATION_ERROR(-2),

    /**
     * General error.
     */
    ERROR(-1),
    PREVIOUS_DEVICE_EVAL_FOR_APP(42);

    private final int code;

    LoginOutcome(int code) {
        this.code = code;
    }

    /**
     * Matches by code value, not by declaration order. A code with no constant, such as 37, maps
     * to ERROR. Because LoginResult feeds server codes through here, any new server code shows up
     * as ERROR.
     */
    public static LoginOutcome fromInt(int i) {
        for(final LoginOutcome outcome : values()) {
            if(outcome.code == i) {
                return outcome;
            }
        }
        return ERROR;
    }

    public int toInt() {
        return code;
    }
}
