package no.qualaza.commons.security.jwt;

import com.nimbusds.jose.JWSSigner;

import java.time.Clock;

/**
 * Builds JWTs issued by one issuer and signed by one signer.
 */
public class JwtBuilder {
    private final Clock clock;
    private final String issuer;
    private final JWSSigner signer;

    public JwtBuilder(final Clock clock, final String issuer, final JWSSigner signer) {
        this.clock = clock;
        this.issuer = issuer;
        this.signer = signer;
    }
}
