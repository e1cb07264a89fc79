/*
 * Fixed integer codes for license states, converted both ways by fromInt() and toInt().
 */
package no.qualaza.android.vegviseren.util.wall.model;

public enum LicenseStatus {
    INITIAL(-1),
    MISSING(1),
    INVALID(2),
    WRONG_DEVICE(3),
    WRONG_ID(4),
    EXPIRED(5),
    PENDING(6),
    OK(7),
    NO_RESPONSE(8),
    EVALUATION_AVAILABLE(10),
    REQUESTING_REGISTRATION(11),
    ERROR(12),
    EVAL_NOT_ALLOWED_FOR_APP(13),
    EVAL_NOT_ALLOWED_FOR_KEY(14),
    APP_VERSION_BLACKLISTED(15),
    EVAL_NOT_ALLOWED_INVALID_REG_DETAILS(16),
    BLOCKED_USER(17),
    BLOCKED_LICENSE(18),
    INVALID_CREDENTIALS(19),
    DEVICE_IS_BLACKLISTED(20),
    EVALUATION_OK(21),
    UNAUTHORIZED_DEVICE(22),
    PREVIOUS_DEVICE_EVAL_FOR_APP(23);

    private final int code;

    LicenseStatus(int code) {
        this.code = code;
    }

    /**
     * Matches by value with a linear search. The codes are not contiguous and no constant has 9,
     * so fromInt(9) or fromInt(0) falls back to ERROR rather than returning null.
     */
    public static LicenseStatus fromInt(int i) {
        for(final LicenseStatus status : values()) {
            if(status.code == i) {
                return status;
            }
        }
        return ERROR;
    }

    public int toInt() {
        return code;
    }
}
