/*
 * Opens a classpath resource located relative to a given class, delegating each open() call to
 * Resources.getClassResource with the stored path and class.
 */
package no.qualaza.commons.util.resources;

import java.util.Objects;

import java.io.IOException;
import java.io.InputStream;

import no.qualaza.commons.util.io.Resources;

public class ClassResourceOpener implements StreamOpener {

    private final String relativeClasspath;

    private final Class cls;

    /**
     * Both arguments are required, so a null fails here with NullPointerException rather than
     * later inside open().
     */
    public ClassResourceOpener(String relativeClasspath, Class clazz) {
        this.relativeClasspath = Objects.requireNonNull(relativeClasspath, "Missing relativeClasspath argument!");
        this.cls = Objects.requireNonNull(clazz, "Missing class argument!");
    }

    @Override
    public InputStream open() throws IOException {
        return Resources.getClassResource(relativeClasspath, cls);
    }

}
