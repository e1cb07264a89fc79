/*
 * Test support that makes a fresh 2048-bit RSA key pair for each instance and signs JWTs with its
 * private key, so tests can verify them with the matching public key. validJwt fills in the
 * instance's issuer and audience with a five-hour lifetime; createValidJwt lets the caller choose
 * each value.
 */
package no.qualaza.commons.security.util;

import com.nimbusds.jose.crypto.RSASSASigner;

import java.time.Duration;
import java.time.Instant;
import java.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import no.qualaza.commons.security.jwt.Jwt;

public class JwtTestHelper {
    private final String issuer;
    private final List<String> audience;
    private final RSAPublicKey publicKey;
    private final RSAPrivateKey privateKey;

    public JwtTestHelper(final String issuer, final List<String> audience) {
        this.issuer = issuer;
        this.audience = audience;
        try {
            // Any failure in key generation is rethrown as RuntimeException, so the constructor
            // throws no checked exception.
            final KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(2048);
            final KeyPair kp = kpg.genKeyPair();

            publicKey = (RSAPublicKey) kp.getPublic();
            privateKey = (RSAPrivateKey) kp.getPrivate();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public RSAPrivateKey getPrivateKey() {
        return privateKey;
    }

    public String getPrivateKeyAsString() {
        // Base64 of the key's PKCS#8 encoding, which CryptoUtil.loadPrivateKey accepts once
        // decoded.
        return Base64.getEncoder().encodeToString(privateKey.getEncoded());
    }

    public RSAPublicKey getPublicKey() {
        return publicKey;
    }

    public String getPublicKeyAsString() {
        // Base64 of the X.509 encoding with no PEM lines, the form CryptoUtil.loadPEMPublicKey
        // takes directly.
        return Base64.getEncoder().encodeToString(publicKey.getEncoded());
    }

    public String validJwt(final String subject) {
        return createValidJwt(subject, issuer, audience, Duration.ofHours(5), Collections.emptyMap());
    }

    public String createValidJwt(final String subject,
                                 final String issuer,
                                 final List<String> audience,
                                 final Duration ttl,
                                 final Map<String, Object> customClaims) {
        final RSASSASigner signer;
        try {
            signer = new RSASSASigner(privateKey);
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }

        // Issued-at uses the system clock, not an injected one, so expiry is measured from the
        // real current time.
        final Instant now = Instant.now();
        // A null ttl passes a null expiry to Jwt.
        final Instant expire = ttl != null ? now.plus(ttl) : null;
        final Jwt jwt = new Jwt(audience, subject, issuer, customClaims, now, expire, null);
        try {
            // Any signing failure comes out as RuntimeException, like the signer setup above.
            return jwt.sign(signer).getRawJwt();
        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
