package no.qualaza.commons.util;

import java.util.Objects;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import no.qualaza.commons.util.resources.ClassResourceOpener;
import no.qualaza.commons.util.resources.ResourceOpener;
import no.qualaza.commons.util.resources.StreamOpener;

/**
 * Tools for working with {@link Properties} files.
 */
@SuppressWarnings( { "WeakerAccess", "unchecked" })
public final class PropertyFiles {

    /**
     * Hide constructor.
     */
    private PropertyFiles() {
    }

    /**
     * Reads the specified the properties classpath resource using the specified class for resource and class loader
     * lookup.
     *
     * @param classpath the properties classpath resource to load
     * @param clazz     the class descriptor to read the resource from
     * @return new Properties instance
     * @throws NullPointerException     if the class or classpath arguments are {@code null}
     * @throws IOException              if any I/O exception occurs while opening the specified input stream
     */
    public static Properties loadProperties(final String classpath, final Class clazz) throws IOException {

        // The class is checked first. A null classpath gets the "Empty classpath argument!"
        // message.
        Objects.requireNonNull(clazz, "Missing class argument!");
        Objects.requireNonNull(classpath, "Empty classpath argument!");

        // Opening is left to the opener, so a missing resource or I/O failure surfaces in
        // loadProperties(StreamOpener).
        return loadProperties(new ClassResourceOpener(classpath, clazz));
    }

    /**
     * Reads the specified the properties classpath resource using the specified class loader.
     *
     * @param classpath the properties classpath resource to load
     * @param loader    the class loader
     * @return new Properties instance
     * @throws NullPointerException     if the class loader or classpath arguments are {@code null}
     * @throws IOException              if any I/O exception occurs while opening the specified input stream
     */
    public static Properties loadProperties(final String classpath, final ClassLoader loader) throws IOException {

        Objects.requireNonNull(loader, "Missing class loader argument!");
        Objects.requireNonNull(classpath, "Empty classpath argument!");

        return loadProperties(new ResourceOpener(classpath, loader));
    }

    /**
     * Reads properties from the specified stream.
     *
     * @param opener the input stream opener
     * @return new Properties instance
     * @throws NullPointerException     if the stream opener argument is {@code null} or returns {@code null}
     * @throws IOException              if any I/O exception occurs while opening or closing the specified input stream
     */
    public static Properties loadProperties(final StreamOpener opener) throws IOException {

        Objects.requireNonNull(opener, "Missing stream opener argument!");

        // A new Properties object on every call; the caller owns it.
        final Properties props = new Properties();

        // The stream is closed even if load fails. If open() returns null, try-with-resources
        // skips the close and props.load throws NullPointerException.
        try (InputStream is = opener.open()) {

            props.load(is);
        }

        // An IOException from close propagates even when loading succeeded.
        return props;
    }
}
