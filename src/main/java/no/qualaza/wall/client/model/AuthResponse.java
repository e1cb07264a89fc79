package no.qualaza.wall.client.model;

import java.time.Instant;
import java.util.Optional;

import java.io.Serializable;

/**
 * <p>This model represents an authentication success response from the server. Note that the properties of this
 * entity are not validated.</p>
 */
public class AuthResponse implements Serializable {

    /**
     * Private so that instances come only from the create factories. Nothing is validated, so any
     * field may be null.
     */
    private AuthResponse(String accessToken, String tokenType, Instant expiresAt, String refreshToken) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresAt = expiresAt;
        this.refreshToken = refreshToken;
    }

    /**
     * Creates a {@link AuthResponse} without a refresh token.
     *
     * @param accessToken N/A
     * @param tokenType N/A
     * @param expiresAt N/A (might be null)
     * @return AuthResponse N/A
     */
    public static AuthResponse create(String accessToken, String tokenType, Instant expiresAt) {
        // The refresh token is always null for responses built this way.
        return new AuthResponse(accessToken, tokenType, expiresAt, null);
    }

    /**
     * {@link #create(String, String, Instant)}, with a refresh token.
     */
    public static AuthResponse create(String accessToken, String tokenType, Instant expiresAt, String refreshToken){
        return new AuthResponse(accessToken, tokenType, expiresAt, refreshToken);
    }

    /**
     * <p>Returns false if the token was issued without any expiry details.</p>
     *
     * @return boolean N/A
     * @see #isExpiredAt(Instant)
     */
    public boolean expires() {
        return expiresAt != null;
    }

    /**
     * Returns the access token to authenticate against the service provider.
     *
     * @return String N/A
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the token type (i.e. "Bearer")
     *
     * @return String N/A
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     * <p>Returns the expiry time, computed from the 'expires_in' JSON element by the
     * {@link no.qualaza.wall.client.security.GSonResponseParser}-class.</p>
     *
     * <p>An empty result means the token does not expire.</p>
     *
     * @return Optional&lt;Instant&gt; N/A
     */
    public Optional<Instant> getExpiry() {
        // A null expiry becomes an empty Optional, which means the token does not expire.
        return Optional.ofNullable(expiresAt);
    }

    /**
     * @param otherInstant the other time to compare expiry date to.
     * @return boolean <code>true</code> if this token expires and its expiry is earlier in the time-line than the other.
     */
    public boolean isExpiredAt(Instant otherInstant) {
        // A token without expiry is never expired. isBefore is strict, so an expiry equal to
        // otherInstant is not yet expired. otherInstant must be non-null whenever the token
        // expires.
        return this.expires() && this.expiresAt.isBefore(otherInstant);
    }

    /**
     * @return the refresh token (might be null).
     */
    public String getRefreshToken(){
        return refreshToken;
    }

    /** please refer to {@link #getAccessToken()} */
    private final String accessToken;

    /** please refer to {@link #getTokenType()} */
    private final String tokenType;

    /** please refer to {@link #getExpiry()} */
    private final Instant expiresAt;

    /** Will be supplied if provided */
    private final String refreshToken;
}
