/*
 * Checks that a failed renewal leaves the provider's current token in use. A lambda ServiceClient
 * answers its first call with a token valid for five minutes and throws on every later one. The
 * clock is fixed, so no time passes between the two get calls.
 */
package no.qualaza.wall.client.security;

import static org.junit.Assert.assertEquals;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Collections;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.security.util.JwtTestHelper;
import no.qualaza.wall.client.ServiceClient;
import no.qualaza.wall.client.exceptions.WallClientException;
import no.qualaza.wall.client.model.AuthResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersistentTokenProviderTest {

    @Test
    public void aFailedRenewalKeepsTheTokenThatStillHolds() {
        Jwt jwt = Jwt.parse(new JwtTestHelper("issuer", Collections.singletonList("app")).validJwt("12345678"));
        Instant now = Instant.now();
        // A one-element array lets the lambda count its calls, since a captured local must be
        // effectively final.
        int[] calls = {0};
        ServiceClient server = raw -> {
            if (calls[0]++ == 0) {
                return AuthResponse.create("first", "bearer", now.plus(5, ChronoUnit.MINUTES));
            }
            throw new WallClientException("refused", false);
        };
        PersistentTokenProvider provider = new PersistentTokenProvider(Clock.fixed(now, ZoneOffset.UTC), server, jwt);
        assertEquals("first", provider.get());
        // due for renewal ten minutes ahead, but the server refuses: the old token holds for five more
        assertEquals("first", provider.get());
        // Two server calls show the second get did try to renew before handing back the held
        // token.
        assertEquals(2, calls[0]);
    }
}
