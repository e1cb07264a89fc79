/*
 * Static helpers for photo storage: locating and creating the album folder, copying or moving a
 * file in 1024-byte chunks, checking free space before writing, summing file sizes and formatting
 * byte counts with SI prefixes. The methods share no state apart from the logger, so they can be
 * called in any order, and failures are logged rather than thrown.
 */
package no.qualaza.android.vegviseren.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtil {

    public static final String ALBUM_DIRNAME = "VegFoto";
    private static final Logger log = LoggerFactory.getLogger(FileUtil.class);

    /**
     * Resolves VegFoto inside the public DCIM directory and creates it if absent. When mkdirs
     * fails the failure is only logged and the same File is still returned, so callers cannot
     * assume the folder exists.
     */
    public static File getAlbumDir() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                + File.separator + ALBUM_DIRNAME;
        File dir = new File(path);
        createDir(dir);
        return dir;
    }

    /**
     * Points at VegFoto directly under the external storage root and, unlike getAlbumDir, never
     * creates it.
     */
    public static File getDeprecatedAlbumDir() {
        return new File(Environment.getExternalStorageDirectory(), ALBUM_DIRNAME);
    }

    private static void createDir(File dir) {
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                log.error("Directory not created");
            }
        }
    }

    /**
     * Copies the file under the same name into newPathName, creating that folder first. An
     * existing target is truncated and overwritten. Any exception, including a missing source, is
     * logged and turns into false.
     */
    public static boolean copyFile(String pathName, String origFileName, String newPathName) {
        try {
            createDir(new File(newPathName));
            InputStream in = new FileInputStream(pathName + "/" + origFileName);
            OutputStream out = new FileOutputStream(newPathName + "/" + origFileName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            log.error(e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Free bytes on the volume holding the folder, computed as available blocks times block size.
     */
    public static long getAvailableInternalMemorySize(File targetStorageDir) {
        StatFs stat = new StatFs(targetStorageDir.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    /**
     * Checks if there is available space for file and returns true if ok
     *
     * @param photoDir
     * @param file
     * @return availableSpace - this.file.length > 0
     */
    public static boolean hasAvailableStorage(File file, File photoDir) {
      // Keeps one million bytes in reserve. With 5,000,000 bytes free, a file must be under
      // 4,000,000 bytes to pass. With less than the reserve free, the limit is negative and every
      // file fails.
      long THRESHOLD = 1000000;
      long availableBytes = getAvailableInternalMemorySize(photoDir) - THRESHOLD;

      return file.length() < availableBytes;
    }

    /**
     * Returns total size of given files
     *
     * @param files
     * @return total size in bytes
     */
    public static long getTotalSizeOfFiles(List<File> files) {
      long size = 0;

      for (File f : files) {
        size += f.length();
      }

      return size;
    }

    /**
     * Returns human-readable form of given bytes
     *
     * @param bytes
     * @return human-readable string with unit
     */
    public static String humanReadableByteCountSI(long bytes) {
      if (-1000 < bytes && bytes < 1000) {
        return bytes + " B";
      }
      CharacterIterator ci = new StringCharacterIterator("kMGTPE");
      // Each pass divides by 1000 and advances the prefix, and the 999,950 bound keeps the printed
      // value at most 999.9. For example, 1,234,567 becomes 1234 with M and prints "1.2 MB", while
      // 999,950 becomes 999 with M and prints "1.0 MB" rather than "1000.0 kB".
      while (bytes <= -999_950 || bytes >= 999_950) {
        bytes /= 1000;
        ci.next();
      }
      // The default locale picks the decimal separator, so output may read "1,2 MB".
      return String.format(Locale.getDefault(), "%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Path and name are joined with no separator, so pathName must end with one.
     */
    private void deleteFile(String pathName, String fileName) {
        try {
            new File(pathName + fileName).delete();
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

    /**
     * Joins paths with no separator, like deleteFile, and deletes the source only after the copy
     * finished. A failure partway is logged and leaves the source in place.
     */
    private void moveFile(String oldPathName, String fileName, String newPathName) {
        try {
            File newFile = new File(newPathName);
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
            InputStream in = new FileInputStream(oldPathName + fileName);
            OutputStream out = new FileOutputStream(newPathName + fileName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            new File(oldPathName + fileName).delete();
        } catch (FileNotFoundException e) {
            log.error(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage());
        }
    }

}
