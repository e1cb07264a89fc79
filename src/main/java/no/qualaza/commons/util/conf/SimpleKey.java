/*
 * Configuration key holding a non-blank name and a required flag, and used as a base class by
 * FileResourceKey.
 */
package no.qualaza.commons.util.conf;

import no.qualaza.commons.util.Require;

/**
 * Simple non-final implementation of ConfigKey
 */
public class SimpleKey implements ConfigKey {

    private final String key;
    private final boolean required;

    /**
     * Keys made with this constructor are required.
     */
    public SimpleKey(String key) {
        this(key, Boolean.TRUE);
    }

    public SimpleKey(String key, Boolean required) {
        this.key = Require.notBlank(key, "Missing or empty key!");
        // The Boolean is checked before it is unboxed into the primitive field.
        this.required = Require.notNull(required, "Missing required flag.");
    }
    
    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public String getKey() {
        return key;
    }
}
