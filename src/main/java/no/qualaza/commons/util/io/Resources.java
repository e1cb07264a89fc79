/*
 * Loads classpath resources as streams or as UTF-8 text, and turns a stream into a base64 data
 * URI. Each lookup turns a missing resource, which the class loader reports as null, into an
 * IOException naming it; the string readers build on these lookups and close the stream once it is
 * read.
 */
package no.qualaza.commons.util.io;

import java.util.stream.Collectors;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import java.util.Base64;

import no.qualaza.commons.util.Require;

public final class Resources {

  public static String createDataURI(final String mimeType, final InputStream imageStream)
      throws IOException {
    Require.notBlank(mimeType, "Missing mime type!");
    Require.notNull(imageStream, "Missing image stream!");

    // The buffer is closed in the finally block, but the caller's imageStream is read to its end
    // and left open.
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    try {
      StreamUtil.copy(imageStream, os);
      // For example, type image/png and the bytes 1, 2, 3 give data:image/png;base64,AQID.
      final String base64Encoded = Base64.getEncoder().encodeToString(os.toByteArray());
      return String.format("data:%s;base64,%s", mimeType, base64Encoded);
    } catch (final IOException e) {
      throw new RuntimeException(e);
    } finally {
      os.close();
    }
  }

  public static InputStream getResource(final String name) throws IOException {
    final InputStream result = ClassLoader.getSystemResourceAsStream(name);
    if (result == null) {
      throw new IOException("Resource " + name + " not found");
    }
    return result;
  }

  public static InputStream getClassResource(final String path, final Class context)
      throws IOException {
    // The path is taken relative to the package of context unless it starts with a slash.
    final InputStream result = context.getResourceAsStream(path);
    if (result == null) {
      throw new IOException("Resource " + path + " not found");
    }
    return result;
  }

  public static InputStream getResource(final String name, final ClassLoader loader)
      throws IOException {
    final InputStream result = loader.getResourceAsStream(name);
    if (result == null) {
      throw new IOException("Resource " + name + " not found");
    }
    return result;
  }

  public static String getResourceAsString(final String name) throws IOException {
    final InputStream stream = getResource(name);
    return readInputStreamToString(stream);
  }

  public static String getClassResourceAsString(final String path, final Class context)
      throws IOException {
    final InputStream stream = getClassResource(path, context);
    return readInputStreamToString(stream);
  }

  private static String readInputStreamToString(final InputStream stream) throws IOException {
    try (final BufferedReader in = new BufferedReader(new InputStreamReader(stream, "utf-8"))) {
      // Lines are joined with a newline, so a text of "a\r\nb\n" comes back as "a\nb".
      return in.lines().collect(Collectors.joining("\n"));
    }
  }

  private Resources() {}

}
