/*
 * Copies a single file, or a whole directory tree, with java.nio.file. copyFile builds its
 * Files.copy options from two flags: prompt keeps an existing target and preserve copies the
 * attributes too. TreeCopier is a SimpleFileVisitor. When it drives a tree walk, preVisitDirectory
 * recreates each folder under target before that folder's entries are visited, and visitFile sends
 * each file through copyFile. The folder has to exist first, because Files.copy cannot create a
 * missing parent directory and fails.
 */
package no.qualaza.commons.util.io;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies files and trees. prompt = keep a target that exists already; preserve = copy the file
 * attributes too.
 */
final class Copy {

  private Copy() {}

  /**
   * With prompt set, REPLACE_EXISTING is left out, so Files.copy throws FileAlreadyExistsException
   * on an existing target, which is swallowed below. If prompt=true and preserve=false, the
   * options array is empty.
   */
  static void copyFile(final Path source, final Path target, final boolean prompt, final boolean preserve)
      throws IOException {
    final List<CopyOption> options = new ArrayList<>();
    if (preserve) options.add(StandardCopyOption.COPY_ATTRIBUTES);
    if (!prompt) options.add(StandardCopyOption.REPLACE_EXISTING);
    try {
      Files.copy(source, target, options.toArray(new CopyOption[0]));
    } catch (FileAlreadyExistsException e) {
      // prompt: the existing target stays
    }
  }

  /** Copies the tree below source to target, folders first. */
  static class TreeCopier extends SimpleFileVisitor<Path> {
    private final Path source;
    private final Path target;
    private final boolean prompt;
    private final boolean preserve;

    TreeCopier(final Path source, final Path target, final boolean prompt, final boolean preserve) {
      this.source = source;
      this.target = target;
      this.prompt = prompt;
      this.preserve = preserve;
    }

    @Override
    public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
      // Maps the visited folder into target, e.g. source /a and dir /a/b/c give b/c, so newDir is
      // target/b/c. The root maps to target itself. Resolving the String rather than the Path also
      // works when the two paths are on different file systems.
      final Path newDir = target.resolve(source.relativize(dir).toString());
      // Copying a folder creates only an empty folder; without REPLACE_EXISTING it would fail on
      // an existing one. Folders therefore ignore prompt.
      if (!Files.isDirectory(newDir)) {
        Files.copy(dir, newDir, preserve ? new CopyOption[] {StandardCopyOption.COPY_ATTRIBUTES} : new CopyOption[0]);
      }
      return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
      copyFile(file, target.resolve(source.relativize(file).toString()), prompt, preserve);
      return FileVisitResult.CONTINUE;
    }
  }
}
