package no.qualaza.commons.util.io;

import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FileUtils {

  private static final Logger logger = LoggerFactory.getLogger(FileUtils.class);

  private FileUtils() {}

  /**
   * A directory as source throws IllegalArgumentException, because this takes the non-recursive
   * path.
   */
  public static void copyFile(final Path source, final Path target) throws IOException {
    copyFolder(source, target, false);
  }

  /**
   * Missing parent folders of target are created first in both modes. The recursive walk follows
   * symbolic links and has no depth limit.
   */
  public static void copyFolder(final Path source, final Path target, final boolean recursive)
      throws IOException {
    Objects.requireNonNull(source);
    Objects.requireNonNull(target);
    final boolean isSourceFolder = Files.isDirectory(source);
    final Path parentFolder = target.toAbsolutePath().getParent();
    if (!Files.isDirectory(parentFolder)) {
      logger.debug("Creating parent folders for target file: {}", target);
      Files.createDirectories(parentFolder);
    }
    if (recursive) {
      final EnumSet<FileVisitOption> opts = EnumSet.of(FileVisitOption.FOLLOW_LINKS);
      Files.walkFileTree(source, opts, Integer.MAX_VALUE,
          new Copy.TreeCopier(source, target, false, true));
    } else {
      if (isSourceFolder) {
        System.err.format("%s: is a directory%n", source);
        throw new IllegalArgumentException("Can't copy a file recursively.");
      } else {
        Copy.copyFile(source, target, false, true);
      }
    }
  }

  /**
   * Deletes everything below path but keeps path itself.
   */
  public static void truncateFolder(final Path path) throws IOException {
    deleteFolder(path, true);
  }

  public static void deleteFolder(final Path path) throws IOException {
    deleteFolder(path, false);
  }

  public static void deleteFolder(final Path path, final boolean excludeRoot) throws IOException {
    Objects.requireNonNull(path);
    if (!Files.isDirectory(path)) {
      throw new IllegalArgumentException(String.format("%s is not a folder!", path));
    }

    // Deletion goes on past failures. Only the last IOException is rethrown, after every entry has
    // been tried.
    IOException thrown = null;
    // Deepest entries first, so folders are empty when they are deleted.
    final List<Path> paths;
    try (Stream<Path> walk = FileStreams.walk(path)) {
      paths = walk.sorted(Comparator.reverseOrder()).collect(Collectors.toList());
    }
    for (final Path p : paths) {
      try {
        // Absolute forms are compared so that a relative and an absolute spelling of the root both
        // match.
        if (excludeRoot && p.toAbsolutePath().equals(path.toAbsolutePath())) {
          continue;
        }
        Files.delete(p);
      } catch (final IOException ex) {
        thrown = ex;
      }
    }
    if (thrown != null) {
      throw thrown;
    }
  }

  /**
   * Write String content as UTF-8 to the file at the specified absolute path. If the specified absolute path
   * includes folders that does not currently exist they will be created.
   *
   * @throws IOException if the content could not be written to the file
   */
  public static void writeContent(final Path absolutePath, final String content)
      throws IOException {
    Objects.requireNonNull(content);

    writeContent(absolutePath, content.getBytes(StandardCharsets.UTF_8));
  }

  /**
   * Write data to the file at the specified absolute path. If the specified absolute path includes folders
   * that does not currently exist they will be created.
   *
   * @throws IOException if the content could not be written to the file
   */
  public static void writeContent(final Path absolutePath, final byte[] content)
      throws IOException {
    Objects.requireNonNull(absolutePath);

    // Relative paths are rejected so that where the file lands never depends on the working
    // directory.
    if (!absolutePath.isAbsolute()) {
      throw new IllegalArgumentException("Non-absolute path supplied: " + absolutePath);
    }
    ensureFolderExists(absolutePath.getParent());
    // TRUNCATE_EXISTING makes shorter content replace a longer existing file entirely, with no old
    // bytes left.
    Files.write(absolutePath, content, StandardOpenOption.CREATE,
        StandardOpenOption.TRUNCATE_EXISTING);
    logger.debug("Content written to '{}'", absolutePath);
  }

  /**
   * A missing path or a regular file gives an empty list, not an exception. Only direct children
   * are listed.
   */
  public static List<Path> getDirectoryContent(final Path path) throws IOException {
    if (Files.isDirectory(path)) {
      try (Stream<Path> stream = FileStreams.list(path)) {
        return stream.collect(Collectors.toList());
      }
    } else {
      return new ArrayList<Path>();
    }
  }

  public static String readTextFile(final Path path) throws IOException {
    Objects.requireNonNull(path);
    // Malformed UTF-8 bytes are replaced, not rejected.
    return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
  }

  private static void ensureFolderExists(final Path folderPath) throws IOException {
    if (!Files.exists(folderPath)) {
      logger.debug("'{}' does not exists, creating it.", folderPath);
      Files.createDirectories(folderPath);
    }
  }

}
