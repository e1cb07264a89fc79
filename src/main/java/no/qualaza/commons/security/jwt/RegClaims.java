/*
 * Factory methods that pair each registered JWT claim name with its value as a Claim, so callers
 * never repeat the key strings.
 */
package no.qualaza.commons.security.jwt;

import java.time.Instant;

import java.util.List;

public final class RegClaims {
    public static String KEY_AUDIENCE = "aud";
    public static final String KEY_EXPIRE = "exp";
    public static final String KEY_ISSUED_AT = "iat";
    public static final String KEY_ISSUER = "iss";
    public static final String KEY_NOT_BEFORE = "nbf";
    public static String KEY_SUBJECT = "sub";

    private RegClaims() {
    }

    public static Claim subject(final String subject) {
        return new Claim(KEY_SUBJECT, subject);
    }

    /**
     * The audience stays a list, so one claim can carry several values.
     */
    public static Claim audience(final List<String> audience) {
        return new Claim(KEY_AUDIENCE, audience);
    }

    public static Claim issuer(final String issuer) {
        return new Claim(KEY_ISSUER, issuer);
    }

    /**
     * Times go in as Instant; the key strings follow the registered names exp, iat and nbf.
     */
    public static Claim expire(final Instant value) {
        return new Claim(KEY_EXPIRE, value);
    }

    public static Claim issuedAt(final Instant value) {
        return new Claim(KEY_ISSUED_AT, value);
    }

    public static Claim notBefore(final Instant value) {
        return new Claim(KEY_NOT_BEFORE, value);
    }
}
