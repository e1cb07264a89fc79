package no.qualaza.commons.security.jwt;

/**
 * One named claim of a JWT.
 */
public class Claim {
    private final String key;
    private final Object value;

    public Claim(final String key, final Object value) {
        this.key = key;
        this.value = value;
    }
}
