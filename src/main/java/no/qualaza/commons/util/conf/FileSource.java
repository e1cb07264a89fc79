/*
 * Configuration source that holds a filesystem path for ConfigLoader to read.
 */
package no.qualaza.commons.util.conf;

import java.nio.file.Path;

class FileSource implements ConfigSource {

    private final Path path;

    public FileSource(final Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }
    
}
