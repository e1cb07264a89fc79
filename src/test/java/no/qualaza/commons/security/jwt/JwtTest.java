/*
 * Tests that Jwt.parse followed by verify accepts tokens signed by the helper's RSA key and
 * rejects each kind of fault with its own RejectionCause. A JwtVerificationContext holds the
 * verifier, the expected issuer "issuer", the audience ["app"] and a Clock, and verify checks the
 * token against all of them. Injecting the Clock lets expiry be tested by moving time instead of
 * waiting. The last test covers AuthToken, which is set up once with a seed secret and a fixed
 * clock before tokens are made.
 */
package no.qualaza.commons.security.jwt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import no.qualaza.commons.security.auth.AuthToken;
import no.qualaza.commons.security.jwt.JwtValidationException.RejectionCause;
import no.qualaza.commons.security.util.CryptoUtil;
import no.qualaza.commons.security.util.JwtTestHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JwtTest {

    private static final List<String> AUDIENCE = Collections.singletonList("app");
    private final JwtTestHelper helper = new JwtTestHelper("issuer", AUDIENCE);

    /**
     * The verifier is built from the helper's PEM public key, so only tokens signed with that same
     * helper's private key can pass the signature check.
     */
    private JwtVerificationContext context(Clock clock) throws Exception {
        return new JwtVerificationContext(
                new RSASSAVerifier(CryptoUtil.loadPEMPublicKey(helper.getPublicKeyAsString())),
                "issuer", AUDIENCE, clock);
    }

    /**
     * The throw may come from parse or from verify; either way the returned cause is what the
     * caller compares.
     */
    private RejectionCause rejection(String raw, JwtVerificationContext ctx) {
        return assertThrows(JwtValidationException.class, () -> Jwt.parse(raw).verify(ctx)).getRejectionCause();
    }

    @Test
    public void aSignedTokenVerifies() throws Exception {
        String raw = helper.createValidJwt("someone", "issuer", AUDIENCE, Duration.ofHours(1),
                Collections.singletonMap("tiam_user_name", "Kari"));
        // verify returns the Jwt, so the verified token can be read directly.
        Jwt jwt = Jwt.parse(raw).verify(context(Clock.systemUTC()));
        assertEquals("someone", jwt.getSubject());
        assertEquals("Kari", jwt.getStringClaim("tiam_user_name").get());
        // expires() is true because a one-hour lifetime was given when the token was made.
        assertTrue(jwt.expires());
        assertEquals(raw, jwt.getRawJwt());
    }

    @Test
    public void eachFaultIsRejectedWithItsCause() throws Exception {
        JwtVerificationContext ctx = context(Clock.systemUTC());
        // A second helper signs with a key the context does not know, while issuer and audience
        // stay correct, so only the signature fails.
        JwtTestHelper other = new JwtTestHelper("issuer", AUDIENCE);
        assertEquals(RejectionCause.INVALID_SIGNATURE, rejection(other.validJwt("x"), ctx));
        // Each token below differs from a valid one in exactly one respect, so the returned cause
        // identifies that fault alone.
        assertEquals(RejectionCause.INVALID_ISSUER,
                rejection(helper.createValidJwt("x", "other", AUDIENCE, null, Collections.emptyMap()), ctx));
        assertEquals(RejectionCause.INVALID_AUDIENCE,
                rejection(helper.createValidJwt("x", "issuer", Arrays.asList("web"), null, Collections.emptyMap()), ctx));
        String valid = helper.validJwt("x");
        // The clock is moved six hours ahead, and the token from validJwt is expected to have
        // expired by then.
        Clock later = Clock.fixed(Instant.now().plus(Duration.ofHours(6)), ZoneOffset.UTC);
        assertEquals(RejectionCause.EXPIRED, rejection(valid, context(later)));
        // A string that cannot be parsed as a token is reported as INVALID_FORMAT through the same
        // exception type.
        assertEquals(RejectionCause.INVALID_FORMAT, rejection("not.a-token", ctx));
    }

    @Test
    public void notBeforeIsHonoured() throws Exception {
        Instant now = Instant.now();
        // The not-before time is set one minute ahead and the expiry is left null. The token is
        // signed with the helper's private key, so the only fault left is NOT_VALID_YET.
        String raw = new Jwt(AUDIENCE, "x", "issuer", null, now, null, now.plusSeconds(60))
                .sign(new RSASSASigner(helper.getPrivateKey())).getRawJwt();
        assertEquals(RejectionCause.NOT_VALID_YET, rejection(raw, context(Clock.systemUTC())));
        assertNull(Jwt.parse(raw).getExpireTime());
    }

    @Test
    public void authTokenCreatesAndReadsBackAnAccessToken() {
        // The fixed clock makes the issue time of every created token repeatable. The seed must be
        // long enough to make an HS256 key.
        AuthToken.initialiseWith("a-seed-secret-long-enough-for-hs256-keys", Clock.fixed(Instant.parse("2025-06-01T10:05:00Z"), ZoneOffset.UTC));
        AuthToken token = AuthToken.createToken("kari").get();
        assertEquals("kari", AuthToken.getUser(token.getToken()));
        assertEquals(token.getToken(), AuthToken.from(token.toJson().toString()).getToken());
        // Replacing the last two characters breaks the token, and getUser answers null instead of
        // throwing.
        assertNull(AuthToken.getUser(token.getToken().substring(0, token.getToken().length() - 2) + "xx"));
    }
}
