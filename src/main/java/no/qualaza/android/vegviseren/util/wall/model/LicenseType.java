/*
 * License kinds, each with a numeric code, the string the API uses and a display name. A lookup by
 * code returns an Optional, which is empty for an unknown code. A lookup by API string returns
 * null when nothing matches.
 */
package no.qualaza.android.vegviseren.util.wall.model;

import java.util.Arrays;
import java.util.Optional;

public enum LicenseType {
    STANDARD(0, "STANDARD", "Standard"),
    EVAL(1, "EVAL", "Evaluation"),
    OFFLINE(2, "OFFLINE", "Offline"),
    INTERNAL(3, "INTERNAL", "Internal"),
    DEV(4, "DEV", "Developer");

    private final int code;
    private final String apiValue;
    private final String niceName;

    LicenseType(int code, String apiValue, String niceName) {
        this.code = code;
        this.apiValue = apiValue;
        this.niceName = niceName;
    }

    public String apiValue() {
        return apiValue;
    }

    public String getNiceName() {
        return niceName;
    }

    public static Optional<LicenseType> fromInt(int i) {
        return Arrays.stream(values())
                .filter(lt -> lt.code == i)
                .findAny();
    }

    public int toInt() {
        return code;
    }

    /**
     * Matching ignores case, so "eval" and "Eval" both give EVAL. A null argument matches no
     * constant and yields null.
     */
    public static LicenseType fromApiValue(String val) {
        return Arrays.stream(values())
                .filter(lt -> lt.apiValue().equalsIgnoreCase(val))
                .findFirst()
                .orElse(null);
    }
}
