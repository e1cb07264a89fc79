/*
 * Immutable view of a granted license: its key, the raw JWT string, its type, the device it is
 * bound to, an optional expiry and the license holder. A null expiry means the license never
 * expires. expires(), hasExpired() and getDaysToExpiry() each treat that case as not expired.
 */
package no.qualaza.android.vegviseren.util.wall.model;

import java.time.Instant;

import no.qualaza.commons.security.jwt.Jwt;
import no.qualaza.commons.util.StringUtil;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class License {
    private final String licenseKey;
    private final String jwt;
    private final LicenseType licenseType;
    private final String deviceId;
    private final Instant expireTime;
    private final User user;

    public License(String licenseKey, String jwt, LicenseType licenseType, String deviceId, Instant expireTime, User user) {
        this.licenseKey = licenseKey;
        this.jwt = jwt;
        this.licenseType = licenseType;
        this.deviceId = deviceId;
        this.expireTime = expireTime;
        this.user = user;
    }

    public String getJwtAsString() {
        return jwt;
    }

    /**
     * Parses the stored string again on each call instead of keeping a parsed token.
     */
    public Jwt getJwt() {
        return Jwt.parse(jwt);
    }

    public boolean hasJwt() {
        return StringUtil.hasLength(jwt);
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Instant getExpireTime() {
        return expireTime;
    }

    public boolean expires() {
        return expireTime != null;
    }

    public boolean hasExpired() {
        if(!expires()) {
            return false;
        }
        return Instant.now().isAfter(expireTime);
    }

    /**
     * Returns 999 when there is no expiry and -1 once the expiry is now or past. Otherwise
     * Joda-Time counts whole days and drops any partial day, so an expiry 36 hours away gives 1
     * and one 20 hours away gives 0.
     */
    public int getDaysToExpiry() {
        if(expireTime == null) {
            return 999;
        }
        final DateTime expire = new DateTime(expireTime.toEpochMilli());
        if(expire.isAfterNow()) {
            return Days.daysBetween(DateTime.now(), expire).getDays();
        }
        return -1;
    }

    public LicenseType getLicenseType() {
        return licenseType;
    }

    public User getUser() {
        return user;
    }
}
