/*
 * Issues and checks short-lived bearer tokens signed with HMAC-SHA256, and carries a token with
 * its lifetime in seconds to and from JSON. All tokens share static state: a table of 24 hourly
 * secrets derived from one seed, a clock, and the bypass flag. Call initialiseWith before
 * createToken or getUser; otherwise a random seed and the system clock are used. createToken signs
 * the user name with the current or next hour's secret and strips the fixed header. getUser puts
 * the header back, tries both secrets and returns the user name or null.
 */
package no.qualaza.commons.security.auth;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.MACSigner;
import com.nimbusds.jose.crypto.MACVerifier;

import java.time.Clock;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAdjuster;
import java.util.Optional;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.ParseException;

import no.qualaza.commons.util.Require;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AuthToken implements Serializable {
    /**
     * Its 21 characters are the ones createToken cuts off with substring(21) and getUser prepends
     * again.
     */
    private static final String tokenHeader = "eyJhbGciOiJIUzI1NiJ9.";
    private static final Logger LOG = LoggerFactory.getLogger(AuthToken.class);
    /**
     * When true, getUser returns the payload even if neither hourly secret verifies the signature.
     */
    private static boolean devSignatureBypass = false;
    /**
     * Null until initSecrets runs; then it holds one entry per hour of day, indexed by getSecret.
     */
    private static String[] secrets = null;
    /**
     * Time source for createToken and getUser; every initialiseWith call replaces it.
     */
    private static Clock clock = Clock.systemDefaultZone();
    /**
     * Always Bearer: from() cannot change it, and toJson writes it as token_type.
     */
    public final String type = "Bearer";
    public final String token;
    /**
     * Seconds until expiry, computed by nextExpire here or read from expires_in.
     */
    public final Long expires;

    AuthToken(final String token, final long expires) {
        this.token = token;
        this.expires = expires;
    }

    public Long getExpires() {
        return expires;
    }

    public String getType() {
        return type;
    }

    public String getToken() {
        return token;
    }

    /**
     * Tries the secret for the hour of time and the one for an hour later. Example: a token signed
     * at 10:50 with the hour-11 secret verifies at 10:55 through nextSecret and at 11:30 through
     * currentSecret, but at 12:10 neither 12 nor 13 matches. Parse or JOSE failures and bad
     * signatures all give null.
     */
    private static String getUser(final ZonedDateTime time, final String jwsTail) {
        try {
            final String currentSecret = getSecret(time.getHour(), time.getDayOfYear());
            // Reading hour and day after adding the hour handles the date change: 23:30 on day 40
            // gives hour 0, day 41.
            final String nextSecret = getSecret(time.plusHours(1).getHour(), time.plusHours(1).getDayOfYear());
            final JWSObject jwsObject = JWSObject.parse(tokenHeader + jwsTail);
            //accept only if signature is ok, given secret or in development sign override mode
            if(jwsObject.verify(new MACVerifier(currentSecret)) || jwsObject.verify(new MACVerifier(nextSecret))) {
                return jwsObject.getPayload().toString();
            }
            // Reached only when both checks fail; while the bypass is on, the payload is returned
            // unverified.
            if(devSignatureBypass) {
                return jwsObject.getPayload().toString();
            }
        } catch(ParseException|JOSEException ex) {
            LOG.error("Could not create sign token! Cause: " + ex.getMessage(), ex);
        }
        return null;
    }

    public static void setDevSignatureBypass(final boolean devSignatureBypass) {
        AuthToken.devSignatureBypass = devSignatureBypass;
        LOG.warn("Developer bypass {}.", devSignatureBypass ? "ENABLED" : "DISABLED");
    }

    /**
     * jwsTail is the token without its header, as createToken hands it out.
     */
    public static String getUser(final String jwsTail) {
        return getUser(ZonedDateTime.now(clock), jwsTail);
    }

    private static Optional<AuthToken> createToken(final ZonedDateTime timestamp, final String user) {
        Require.notBlank(user, "Missing username argument!");
        final long expires = nextExpire(timestamp);
        int hour = timestamp.getHour();
        int day = timestamp.getDayOfYear();
        //if expires later than 1 hours from now let's use next hour secret
        if(expires > 3600L) {
            // expires passes 3600 only from minute 45 on: 10:44:59 gives 901 s to 11:00, while
            // 10:45:00 gives 4500 s to 12:00 and signs with hour 11, which getUser at 11:xx checks
            // as currentSecret.
            hour = timestamp.plusHours(1).getHour();
            day = timestamp.plusHours(1).getDayOfYear();
        }

        final JWSObject object;
        try {
            // Any JOSEException from building the signer or signing yields an empty Optional
            // instead of an error.
            final MACSigner signer = new MACSigner(getSecret(hour, day));
            object = new JWSObject(new JWSHeader(JWSAlgorithm.HS256), new Payload(user));
            object.sign(signer);
        } catch(JOSEException ex) {
            return Optional.empty();
        }
        //cut off header, server always adds header to match secret and it's not sent back to client
        return Optional.of(new AuthToken(object.serialize().substring(21), expires));
    }
    //same tokens for whole hour
    public static Optional<AuthToken> createToken(final String user) {
        // HS256 over a fixed header and payload is deterministic, so one user's token text repeats
        // from minute 45 of one hour to minute 44 of the next; only expires differs.
        return createToken(ZonedDateTime.now(clock), user);
    }

    private static long nextExpire(final ZonedDateTime current) {
        // At 10:20:00 the target is 11:00:00, giving 2400 seconds.
        return Duration.between(current, current.with(topOfHourOrNextHour(15))).getSeconds();
    }

    /**
     * Below minute 60 - villi the target is the next full hour, otherwise the one after. Only
     * minute and second are zeroed; nanoseconds stay on both sides, so the difference is whole
     * seconds.
     */
    private static TemporalAdjuster topOfHourOrNextHour(final int villi) {
        return (Temporal time) -> {
            final ZonedDateTime zdt = ZonedDateTime.from(time);
            final int shift = zdt.getMinute() < 60 - villi ? 1 : 2;

            return zdt.plusHours(shift)
                    .withMinute(0)
                    .withSecond(0);
        };
    }

    /**
     * Also resets the clock to the system default, undoing a clock set earlier.
     */
    public static void initialiseWith(final String secret) {
        initialiseWith(secret, Clock.systemDefaultZone());
    }

    /**
     * Rebuilds the whole secret table, so earlier tokens stop verifying unless the same secret is
     * passed again; an empty secret is rejected.
     */
    public static void initialiseWith(final String secret, final Clock clock) {
        AuthToken.clock = clock;
        initSecrets(Require.hasLength(secret, "Missing secret argument!"));
    }

    /**
     * Each entry is the previous one rotated left by two characters: seed abcdef gives cdefab for
     * hour 1 and efabcd for hour 2. A seed shorter than two characters makes shift throw.
     */
    private static void initSecrets(final String seed) {
        secrets = new String[24];
        secrets[0] = seed;
        for(int i = 1; i < secrets.length; i++) {
            secrets[i] = shift(secrets[i - 1]);
        }
    }

    private static void initSecrets() {
        // The random seed lives only in this process, so its tokens verify only here.
        initSecrets(new BigInteger(256, new SecureRandom()).toString(32));
    }

    /**
     * Appends the decimal day of year, so with seed abcdef getSecret(1, 40) is cdefab40; the
     * secret also changes daily. The table is built lazily on first use.
     */
    private static String getSecret(final int hour, final int day) {
        Require.inRange(hour, 0, 23);
        if(secrets == null) {
            initSecrets();
        }
        return secrets[hour] + day;
    }

    private static String shift(final String secret) {
        final String head = secret.substring(0, 2);
        final String tail = secret.substring(2);
        return tail + head;
    }

    /**
     * Both fields must be present, or an IllegalArgumentException names the missing one.
     */
    public static AuthToken from(final JsonObject json) {
        final JsonElement jsonToken = json.get("access_token");
        if(jsonToken == null) {
            throw new IllegalArgumentException("Missing json field access_token.");
        }
        final String token = jsonToken.getAsString();

        final JsonElement jsonExpires =  json.get("expires_in");
        if(jsonExpires == null) {
            throw new IllegalArgumentException("Missing json field expires_in.");
        }
        final Long expires = jsonExpires.getAsLong();

        return new AuthToken(token, expires);
    }

    public static AuthToken from(final String json) {
        // json must parse to a JSON object; getAsJsonObject throws otherwise.
        return from(new JsonParser().parse(json).getAsJsonObject());
    }

    /**
     * Uses the same field names that from() reads, so from(token.toJson()) restores token and
     * expires.
     */
    public JsonObject toJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("access_token", token);
        json.addProperty("token_type", type);
        json.addProperty("expires_in", expires);
        return json;
    }

    @Override
    public String toString() {
        // Gives the token text alone, without type or expiry.
        return token;
    }
}
