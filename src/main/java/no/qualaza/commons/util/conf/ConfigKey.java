/*
 * Describes a named configuration key with an overridable validity check. validate runs isValid
 * and turns any exception it throws into a reason. A reason escalates to ConfigValidationException
 * only for required keys; otherwise validate returns a failed outcome.
 */
package no.qualaza.commons.util.conf;

import java.util.Optional;

@SuppressWarnings("WeakerAccess")
public interface ConfigKey {
    String getKey();
    
    
    default boolean isRequired() {
        return true;
    }
    
    
    default ConfigValidationOutcome validate(String value) throws ConfigValidationException {
        Optional<String> reason;
        try {
            reason = isValid(value);
        } catch (Exception e) {
            // Falls back to toString when the exception has no message, so the reason is never
            // null; a bare NullPointerException gives "java.lang.NullPointerException".
            reason = Optional.of(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        
        if (reason.isPresent()) {
            if (isRequired()) {
                throw new ConfigValidationException(this, reason.get());
            } else {
                return new ConfigValidationOutcome(this, false, reason.get());
            }
        }
        
        return new ConfigValidationOutcome(this, true, null);
    }
    
    
    /**
     * The default accepts every value, so validate reports success unless a key overrides this.
     */
    default Optional<String> isValid(String value) {
        return Optional.empty();
    }
}
