/*
 * Immutable result of validating one configuration setting, holding the key, a validity flag and
 * an optional reason for failure.
 */
package no.qualaza.commons.util.conf;

import java.util.Objects;
import java.util.Optional;

import no.qualaza.commons.util.StringUtil;

/**
 * Outcome of validation of a config setting
 */
public class ConfigValidationOutcome {

    private final ConfigKey setting;
    private final boolean valid;
    private final String invalidationCause;
    
    ConfigValidationOutcome(final ConfigKey setting, final Boolean valid, final String invalidationCause) {
        this.setting = Objects.requireNonNull(setting, "Missing setting argument.");
        // A null Boolean is rejected here before it is unboxed into the primitive field.
        this.valid = Objects.requireNonNull(valid, "Missing validity flag.");
        // Blank causes are stored as null, so getInvalidationCause returns an empty Optional for
        // them.
        this.invalidationCause = StringUtil.isBlank(invalidationCause) ? null : invalidationCause;
    }

    public ConfigKey getSetting() {
        return setting;
    }

    public boolean isValid() {
        return valid;
    }

    public Optional<String> getInvalidationCause() {
        return Optional.ofNullable(invalidationCause);
    }
}
