/*
 * Opens a named classpath resource, either through the Resources helper's default lookup or
 * through a caller-supplied ClassLoader, chosen by which constructor built the opener.
 */
package no.qualaza.commons.util.resources;

import java.util.Objects;

import java.io.IOException;
import java.io.InputStream;

import no.qualaza.commons.util.io.Resources;

public class ResourceOpener implements StreamOpener {

    private final String name;

    private final ClassLoader classLoader;

    public ResourceOpener(String name) {
        this.name = Objects.requireNonNull(name, "Missing classpath argument!");
        // A null loader marks the default lookup; the two-argument constructor rejects null, so
        // only this constructor produces it.
        this.classLoader = null;
    }

    public ResourceOpener(String name, ClassLoader classLoader) {
        this.name = Objects.requireNonNull(name, "Missing classpath argument!");
        this.classLoader = Objects.requireNonNull(classLoader, "Missing class loader argument!");
    }

    @Override
    public InputStream open() throws IOException {
        return classLoader != null ? Resources.getResource(name, classLoader) : Resources.getResource(name);
    }

}
