package no.qualaza.wall.client.security;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.Instant;

import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;
import no.qualaza.wall.client.util.GsonWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class converts plain-text service responses to service DTO's. */
public class GSonResponseParser {

    private static final Logger LOG = LoggerFactory.getLogger(GSonResponseParser.class);

    private GSonResponseParser() {
    }

    /**
     * This parses a successful authentication response.
     *
     * @param clock the {@link Clock} used as a reference point for the expiry time.
     * @param payload the payload to format
     * @return a new {@link AuthResponse} instance, never null.
     * @throws WallClientException in case the payload does not hold all details required to establish a
     * {@link AuthResponse} or the 'expires_in' field is not an int.
     */
    public static AuthResponse parseAuthSuccess(Clock clock, String payload) throws WallClientException {
        // getAsJsonObject makes a payload that is not a JSON object, such as an array, fail here
        // rather than with a WallClientException.
        final JsonObject jsonBody = GsonWrapper.parse(payload)
                .getAsJsonObject();

        // -1 marks "no expiry". Any negative expires_in also counts as no expiry. Example:
        // expires_in 3600 read at 12:00:00 gives an expiry of 13:00:00, and 0 gives an expiry
        // equal to now.
        int expiresIn = -1;

        if( GsonWrapper.hasNonNull(jsonBody, "expires_in") ){
            try {
                // A non-numeric value raises NumberFormatException, which is rethrown as a
                // WallClientException.
                expiresIn = GsonWrapper.requireInt(jsonBody, "expires_in");
            } catch( NumberFormatException e ) {
                throw new WallClientException("Service returned invalid format. The 'expires_in' field was non-int.",
                        true);
            }
        }
        /* Convert seconds to Instant using clock, but only if we've been told that the token expires */
        final Instant expiresAt = expiresIn > -1 ? Instant.now(clock).plusSeconds(expiresIn) : null;

        // The expiry is parsed first, so an invalid expires_in is reported before a missing
        // token_type.
        if( !GsonWrapper.hasNonNull(jsonBody, "token_type") ){
            throw new WallClientException("Service returned invalid format. The 'token_type' field was missing.", true);
        }
        final String tokenType = GsonWrapper.requireString(jsonBody, "token_type");

        if( !GsonWrapper.hasNonNull(jsonBody, "access_token") ){
            throw new WallClientException("Service returned invalid format. The 'access_token' field was missing.",
                    true);
        }
        final String accessToken = GsonWrapper.requireString(jsonBody, "access_token");

        // refresh_token is optional. When it is absent or JSON null, the response has a null
        // refresh token.
        final String refreshToken = GsonWrapper.hasNonNull(jsonBody, "refresh_token")
                ? GsonWrapper.requireString(jsonBody, "refresh_token")
                : null;

        return AuthResponse.create(accessToken, tokenType, expiresAt, refreshToken);
    }

    /**
     * <p>Extracts the error data from a response body.</p>
     *
     * @param responseBody the response body
     * @return the body itself if it is an array, the "errors" element if present, otherwise the whole body.
     */
    public static JsonElement extractErrors(String responseBody) {
        // An array is returned as is. An object with a non-null "errors" member is unwrapped.
        // Anything else, including a primitive, is returned whole.
        JsonElement root = GsonWrapper.parse(responseBody);

        /* An array is returned right away */
        if( root.isJsonArray() ){
            return root;
        }

        /* Either return the errors element, or the JSON object itself */
        return GsonWrapper.hasNonNull(root, "errors")
                ? root.getAsJsonObject().get("errors")
                : root;
    }
}
