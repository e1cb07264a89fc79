/*
 * Maps the service's numeric error codes to named constants and back: each constant stores its
 * code, toInt returns it, and fromInt scans every constant for the one carrying a given number.
 */
package no.qualaza.wall.client.model;

import java.util.Arrays;

public enum WallErrorCode {

    INVALID_ACCESS_TOKEN(0x01),
    NOT_CONTRACT_ADMINISTRATOR(0x02),
    CONTRACT_COMPANY_MISMATCH(0x03),
    INVALID_USER(0x04),
    NOT_CONTRACT_OWNER(0x05),
    INVALID_SYSTEM_API_USER(0x06),

    EXCEPTION_SIGNING_TOKEN(0x07),
    EXCEPTION_RETRIEVING_API_USER(0x08),
    INVALID_CREDENTIALS(0x09),
    INVALID_LICENSE(0x0a),
    INVALID_FORMAT(0x0b),
    INVALID_SIGNATURE(0x0c),
    INVALID_ISSUER(0x0d),
    INVALID_AUDIENCE(0x0e),
    EXPIRED(0x0f),
    NOT_VALID_YET(0x10),

    NO_APPLICATION(0x11),
    NO_GUID(0x12),
    ENTITY_NOT_FOUND(0x13),
    DEVICE_IS_BLACKLISTED(0x14),
    INVALID_LICENSE_KEY(0x15),
    UNKNOWN_APPLICATION(0x16),
    APP_VERSION_IS_BLACKLISTED(0x17),
    UNAUTHORIZED_DEVICE(0x18),
    BLOCKED_USER(0x19),
    INVALID_TOKEN_REQUEST(0x1a),

    /**
     * Codes do not form one contiguous range: 0x01 to 0x1a, then 5000, 5001, 0x63 and 4000.
     */
    FORBIDDEN_OPERATION(5000),
    PASSWORD_POLICY_BREACHED(5001),

    INTERNAL_ERROR(0x63),

    /** A generic error concerning the input */
    GENERIC_INPUT_ERROR(4000);

    WallErrorCode(int code){
        this.id = code;
    }

    /**
     * @return the error code with the given id, or null if there is none.
     */
    public static WallErrorCode fromInt(int wallCode){
        // Linear scan over all constants; the ids shown are distinct, so at most one matches.
        // Example: fromInt(15) finds EXPIRED (0x0f), while fromInt(42) finds nothing and returns
        // null.
        return Arrays
                .stream(WallErrorCode.values())
                .filter((code) -> code.toInt() == wallCode)
                .findAny()
                .orElse(null);
    }

    public Integer toInt(){
        return id;
    }

    private final Integer id;

}
