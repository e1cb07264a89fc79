/*
 * Returns the lazily filled path streams of Files.list and Files.walk unchanged; each holds an
 * open directory handle, so callers close it, as FileUtils does.
 */
package no.qualaza.commons.util.io;

import java.util.stream.Stream;

import java.io.IOException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Path streams from {@link Files}, converted to desugared streams.
 */
public final class FileStreams {

  @SuppressWarnings("resource")
  public static Stream<Path> list(final Path path) throws IOException {
    return Files.list(path);
  }

  @SuppressWarnings("resource")
  public static Stream<Path> walk(
      final Path path, final FileVisitOption... options) throws IOException {
    // With no options, symbolic links are not followed.
    return Files.walk(path, options);
  }

}
