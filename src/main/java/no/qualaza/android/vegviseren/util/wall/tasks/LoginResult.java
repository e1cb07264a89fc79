/*
 * Result of one login call: either a parsed JWT on success or the caught error, together with the
 * license key that was tried. getOutcome() sorts failures by pulling the numeric error code out of
 * a login exception's JSON body and mapping it through LoginOutcome.
 */
package no.qualaza.android.vegviseren.util.wall.tasks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.jwt.JwtValidationException;
import no.qualaza.wall.client.exceptions.LoginException;

public class LoginResult {

    private final Jwt jwt;
    private final String licenseKey;
    private final Throwable error;

    private LoginResult(Jwt jwt, String licenseKey, Throwable error) {
        this.jwt = jwt;
        this.licenseKey = licenseKey;
        this.error = error;
    }

    public Jwt getJwt() {
        return jwt;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    /**
     * Success depends only on a non-null JWT, and any error is ignored when a JWT is present.
     */
    public boolean isSuccessful() {
        return jwt != null;
    }

    public Throwable getError() {
        return error;
    }

    public LoginOutcome getOutcome() {
        if(isSuccessful()) {
            return LoginOutcome.OK;
        }
        if(error instanceof LoginException) {
            final int errorCode = extractCode((LoginException) error);
            return LoginOutcome.fromInt(errorCode);
        }
        else if(error instanceof JwtValidationException) {
            return LoginOutcome.JWT_VALIDATION_ERROR;
        }

        return LoginOutcome.ERROR;
    }

    /**
     * Accepts either an object with an "errors" array or a bare array, and reads error_code from
     * the first entry only. For example, {"errors":[{"error_code":36}]} yields 36, which
     * getOutcome() maps to BLOCKED_LICENSE.
     */
    private static int extractCode(LoginException e) {
        final JsonElement jsonElement = JsonParser.parseString(e.getErrorBody());
        final JsonArray errorsArray;
        if(jsonElement.isJsonObject()) {
            final JsonObject errorObj = jsonElement.getAsJsonObject();
            errorsArray = errorObj.getAsJsonArray("errors");
        }
        else {
            errorsArray = jsonElement.getAsJsonArray();
        }
        final JsonObject firstError = errorsArray.get(0).getAsJsonObject();
        return firstError.get("error_code").getAsInt();
    }

    /**
     * The two factories are the only way to build a result, so only one of jwt and error is set
     * unless a caller passes null.
     */
    public static LoginResult success(String licenseKey, Jwt jwt) {
        return new LoginResult(jwt, licenseKey, null);
    }

    public static LoginResult error(String licenseKey, Throwable e) {
        return new LoginResult(null, licenseKey, e);
    }
}
