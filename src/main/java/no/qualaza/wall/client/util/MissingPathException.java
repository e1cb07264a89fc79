/*
 * Unchecked exception that carries the missing path alongside its message.
 */
package no.qualaza.wall.client.util;

import java.util.Objects;

public class MissingPathException extends RuntimeException {

    private final String path;

    public MissingPathException(String message) {
        super(String.format("Missing path: %s", message));
        // The argument is stored unformatted as the path; a null argument throws
        // NullPointerException here.
        this.path = Objects.requireNonNull(message);
    }

    public String getPath() {
        return path;
    }
}
