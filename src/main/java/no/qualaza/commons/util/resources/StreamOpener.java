/*
 * Abstraction for anything that can produce an InputStream on request, possibly throwing
 * IOException.
 */
package no.qualaza.commons.util.resources;

import java.io.IOException;
import java.io.InputStream;

public interface StreamOpener {

    public InputStream open() throws IOException;

}
