/*
 * Wraps a Nimbus claims set and, once signed or parsed, the SignedJWT it came from. A token built
 * from claims stays unsigned until sign, which returns a new Jwt; parse reads a compact token
 * without checking it. verify then checks signature, issuer, audience, expiry and not-before
 * against a JwtVerificationContext, in that order, and throws JwtValidationException with a
 * RejectionCause at the first check that fails. Times cross between Date and Instant through
 * TimeHelper.
 */
package no.qualaza.commons.security.jwt;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSSigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;

import java.text.ParseException;
import java.time.Instant;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import no.qualaza.commons.security.jwt.JwtValidationException.RejectionCause;
import no.qualaza.commons.security.util.TimeHelper;

/**
 * A JSON Web Token: its registered claims, custom claims and, once signed or parsed, its compact form.
 */
public class Jwt {
    private final JWTClaimsSet claims;
    /**
     * Null for a token built from claims, so getRawJwt returns null and verify rejects it until it
     * is signed.
     */
    private final SignedJWT signedJwt;

    public Jwt(final List<String> audience,
               final String subject,
               final String issuer,
               final Map<String, Object> customClaims,
               final Instant issuedAt,
               final Instant expire,
               final Instant notBefore) {
        // A null customClaims map is treated as empty.
        final JWTClaimsSet.Builder builder = new JWTClaimsSet.Builder()
                .audience(audience)
                .subject(subject)
                .issuer(issuer)
                .issueTime(TimeHelper.toDate(issuedAt))
                .expirationTime(TimeHelper.toDate(expire))
                .notBeforeTime(TimeHelper.toDate(notBefore));
        (customClaims == null ? Collections.<String, Object>emptyMap() : customClaims).forEach(builder::claim);
        this.claims = builder.build();
        this.signedJwt = null;
    }

    private Jwt(final SignedJWT signedJwt, final JWTClaimsSet claims) {
        this.signedJwt = signedJwt;
        this.claims = claims;
    }

    /**
     * Parses a compact JWS without verifying it.
     *
     * @throws JwtValidationException with INVALID_FORMAT when the text is no signed JWT.
     */
    public static Jwt parse(final String raw) {
        try {
            final SignedJWT signed = SignedJWT.parse(raw);
            // Both parse errors and runtime errors from Nimbus become INVALID_FORMAT.
            return new Jwt(signed, signed.getJWTClaimsSet());
        } catch (ParseException | RuntimeException e) {
            throw new JwtValidationException(RejectionCause.INVALID_FORMAT, e);
        }
    }

    /**
     * Checks signature, issuer, audience and validity period against the context.
     *
     * @return this token, verified.
     */
    public Jwt verify(final JwtVerificationContext context) {
        // The signature is checked before any claim is trusted.
        if (signedJwt == null) {
            throw new JwtValidationException(RejectionCause.INVALID_FORMAT, "Token is not signed.");
        }
        try {
            if (!signedJwt.verify(context.getVerifier())) {
                throw new JwtValidationException(RejectionCause.INVALID_SIGNATURE, "Invalid signature.");
            }
        } catch (JOSEException e) {
            // A JOSEException becomes ERROR, kept apart from a signature that does not match.
            throw new JwtValidationException(RejectionCause.ERROR, e);
        }
        // The expected issuer is the receiver, so a token with no issuer fails here.
        if (!context.getExpectedIssuer().equals(claims.getIssuer())) {
            throw new JwtValidationException(RejectionCause.INVALID_ISSUER,
                                             "Unexpected issuer: " + claims.getIssuer());
        }
        final List<String> audience = claims.getAudience();
        // At least one audience must match; a token with no audience is rejected.
        if (audience == null || Collections.disjoint(audience, context.getExpectedAudience())) {
            throw new JwtValidationException(RejectionCause.INVALID_AUDIENCE,
                                             "Unexpected audience: " + audience);
        }
        final Instant now = context.getClock().instant();
        // The expiry is exclusive, so a token is already expired at its exact exp instant, while
        // not-before below is inclusive.
        if (expires() && !now.isBefore(getExpireTime())) {
            throw new JwtValidationException(RejectionCause.EXPIRED, "Expired at " + getExpireTime());
        }
        final Instant notBefore = TimeHelper.from(claims.getNotBeforeTime());
        if (notBefore != null && now.isBefore(notBefore)) {
            throw new JwtValidationException(RejectionCause.NOT_VALID_YET, "Not valid before " + notBefore);
        }
        return this;
    }

    /** Signs the claims with RS256 when the signer takes it, else with the signer's first algorithm. */
    public Jwt sign(final JWSSigner signer) throws JOSEException {
        // Example: a signer supporting RS256 and RS384 gets RS256; a signer without RS256 gets
        // whatever its set yields first.
        final JWSAlgorithm algorithm = signer.supportedJWSAlgorithms().contains(JWSAlgorithm.RS256)
                ? JWSAlgorithm.RS256
                : signer.supportedJWSAlgorithms().iterator().next();
        final SignedJWT signed = new SignedJWT(new JWSHeader(algorithm), claims);
        signed.sign(signer);
        // Returns a new Jwt; this object stays unsigned.
        return new Jwt(signed, claims);
    }

    public String getRawJwt() {
        return signedJwt == null ? null : signedJwt.serialize();
    }

    public boolean expires() {
        return claims.getExpirationTime() != null;
    }

    public Instant getExpireTime() {
        return TimeHelper.from(claims.getExpirationTime());
    }

    public Instant getIssueTime() {
        return TimeHelper.from(claims.getIssueTime());
    }

    public String getSubject() {
        return claims.getSubject();
    }

    /**
     * A claim that is not a string gives an empty Optional instead of an exception.
     */
    public Optional<String> getStringClaim(final String name) {
        try {
            return Optional.ofNullable(claims.getStringClaim(name));
        } catch (ParseException e) {
            return Optional.empty();
        }
    }
}
