package no.qualaza.commons.util.conf;

import java.io.Serializable;
import java.util.Properties;

/**
 * The merged result of a {@link ConfigLoader}: settings read through their {@link ConfigKey}.
 */
public final class Config implements Serializable {

    private final Properties properties;

    public Config(final Properties properties) {
        this.properties = properties;
    }

    /**
     * The key's value, validated by the key first.
     *
     * @throws ConfigValidationException if a required key's value is not valid.
     */
    public String get(final ConfigKey key) {
        final String value = properties.getProperty(key.getKey());
        key.validate(value);
        return value;
    }
}
