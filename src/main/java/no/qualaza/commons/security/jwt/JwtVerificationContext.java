/*
 * Bundles what a JWT check needs: the signature verifier, the issuer and audience to expect, and
 * the clock for time checks. The shorter constructors chain down to the four-argument one. That
 * constructor rejects a null verifier, a blank issuer and an empty audience.
 */
package no.qualaza.commons.security.jwt;

import com.nimbusds.jose.JWSVerifier;

import java.time.Clock;

import java.util.Arrays;
import java.util.List;

import no.qualaza.commons.util.Require;

public class JwtVerificationContext {
    private final JWSVerifier verifier;
    private final String expectedIssuer;
    private final List<String> expectedAudience;
    private final Clock clock;

    public JwtVerificationContext(final JWSVerifier verifier,
                                  final String expectedIssuer,
                                  final List<String> expectedAudience,
                                  final Clock clock) {
        this.verifier = Require.notNull(verifier, "Missing verifier!");
        this.expectedIssuer = Require.notBlank(expectedIssuer,
                                               "Missing or blank expected issuer.");
        Require.notEmpty(expectedAudience,
                         "Missing or empty expected audience.");
        // The list is stored as passed; from the varargs constructor it is an Arrays.asList view
        // over the caller's array.
        this.expectedAudience = expectedAudience;
        this.clock = clock;
    }

    public JwtVerificationContext(final JWSVerifier verifier,
                                  final String expectedIssuer,
                                  final List<String> expectedAudience) {
        // Falls back to the system clock in the default zone.
        this(verifier, expectedIssuer, expectedAudience, Clock.systemDefaultZone());
    }

    public JwtVerificationContext(final JWSVerifier verifier,
                                  final String expectedIssuer,
                                  final String... expectedAudience) {
        // Passing no audience values gives an empty list, which the main constructor rejects.
        this(verifier, expectedIssuer, Arrays.asList(expectedAudience));
    }

    public Clock getClock() {
        return clock;
    }

    public List<String> getExpectedAudience() {
        return expectedAudience;
    }

    public String getExpectedIssuer() {
        return expectedIssuer;
    }

    public JWSVerifier getVerifier() {
        return verifier;
    }
}
