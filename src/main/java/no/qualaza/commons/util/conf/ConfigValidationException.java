/*
 * Runtime exception for a failed validation that carries the ConfigKey whose value was rejected,
 * so callers can report which setting failed.
 */
package no.qualaza.commons.util.conf;

/**
 * Thrown during config validation
 */
public class ConfigValidationException extends RuntimeException {

    /**
     * Returned by getSetting; no constructor checks it for null.
     */
    private final ConfigKey setting;
    
    public ConfigValidationException(final ConfigKey key, final String msg) {
        super(msg);
        setting = key;
    }
    
    public ConfigValidationException(final ConfigKey key, final String msg, final Throwable cause) {
        super(msg, cause);
        this.setting = key;
    }
    
    public ConfigKey getSetting() {
        return setting;
    }
}
