/*
 * Holds a clock, issuer and signer, and every newBuilder call returns a new JwtBuilder given those
 * same three values.
 */
package no.qualaza.commons.security.jwt;

import com.nimbusds.jose.JWSSigner;

import java.time.Clock;

public class JwtBuilderFactory {
    private final Clock clock;
    private final String issuer;
    private final JWSSigner signer;

    public JwtBuilderFactory(
            final Clock clock,
            final String issuer,
            final JWSSigner signer) {
        this.clock = clock;
        this.issuer = issuer;
        this.signer = signer;
    }

    public JwtBuilder newBuilder() {
        return new JwtBuilder(clock, issuer, signer);
    }
}
