package no.qualaza.wall.client.model.login;

import no.qualaza.commons.util.Require;

/**
 * Credentials consisting of a single key.
 */
public class KeyCredential implements Credential{

    /**
     * Returns a new key credential (ready to be immediately added to {@link LoginRequest.Builder})
     *
     * @param key N/A - must not be blank
     */
    public KeyCredential(String key) {
        // The key must be non-blank and cannot change afterwards.
        this.key = Require.notBlank(key, "Missing key argument!");
    }

    public String getKey() {
        return key;
    }

    private final String key;
}
