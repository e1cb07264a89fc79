/*
 * Configuration key whose validation passes only for non-blank values that name an existing
 * filesystem path.
 */
package no.qualaza.commons.util.conf;

import java.util.Optional;

import java.nio.file.Files;
import java.nio.file.Paths;

import no.qualaza.commons.util.StringUtil;

/**
 * A SimpleKey that also validates whether the file argument points to an existing file
 */
public class FileResourceKey extends SimpleKey {

    /**
     * Keys made with this constructor are required.
     */
    public FileResourceKey(String key) {
        super(key, true);
    }

    public FileResourceKey(String key, Boolean required) {
        super(key, required);
    }
    
    @Override
    public Optional<String> isValid(final String value) {
        // Blank values are rejected whether or not the key is required.
        if (StringUtil.isBlank(value)) {
            return Optional.of("Value is blank!");
        } else if (!Files.exists(Paths.get(value))) {
            return Optional.of(String.format("No file found at %s.", value));
        } else {
            return Optional.empty();
        }
    }  
}
