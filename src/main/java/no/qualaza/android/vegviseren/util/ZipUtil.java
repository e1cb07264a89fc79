/*
 * Packages files into one zip archive, and deletes zip files found directly inside a directory,
 * either at once or when the virtual machine exits. zip first calls createKmlFileForImages to
 * write a KML document generated from the same file list. It then streams that KML and each input
 * file into the archive through one shared buffer. Both delete paths share the same directory
 * listing and the extension check in fileIsZip.
 */
package no.qualaza.android.vegviseren.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {

    /**
     * Size in bytes of each read chunk, and also of every BufferedInputStream's internal buffer.
     */
    private static final int BUFFER = 80000;

    private static final Logger log = LoggerFactory.getLogger(ZipUtil.class);
    /**
     * Zip kml and image files
     *
     * @param files  files to include in zip file
     * @param dirCreatedIfNotExists zip file to write
     */
    static boolean zip(List<File> files, File dirCreatedIfNotExists, Context context) {

        // Any exception from opening, reading or writing is logged and turns into a false return,
        // including ZipOutputStream's error for two entries with the same name; true means
        // out.close() was reached.
        try {

            FileOutputStream dest = new FileOutputStream(dirCreatedIfNotExists);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
            byte data[] = new byte[BUFFER];

            // First add the generated kml file for all the images
            File kmlFile = createKmlFileForImages(files, context);
            FileInputStream fi = new FileInputStream(kmlFile);
            BufferedInputStream buff = new BufferedInputStream(fi, BUFFER);
            // Entries are named by the bare file name, so directory parts of each path do not
            // appear inside the archive.
            ZipEntry entry = new ZipEntry(kmlFile.getName());
            out.putNextEntry(entry);
            int count;
            // read returns -1 at end of file, and only count bytes are written because the last
            // chunk is usually shorter than the buffer.
            while ((count = buff.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            buff.close();

            // Then add the given image files
            for (int i = 0; i < files.size(); i++) {
                log.debug("Compress - Adding: {}", files.get(i));
                FileInputStream fi2 = new FileInputStream(files.get(i));
                BufferedInputStream buff2 = new BufferedInputStream(fi2, BUFFER);
                ZipEntry entry2 = new ZipEntry(files.get(i).getName());
                out.putNextEntry(entry2);
                while ((count = buff2.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                buff2.close();
            }
            // Closing the zip stream writes the archive's central directory and closes the file
            // stream beneath it.
            out.close();
        } catch (Exception e) {
            log.error("Zip error", e);
            return false;
        }
        return true;
    }

    private static File createKmlFileForImages(List<File> imageFiles, Context context) {
        String kml = KmlGenerator.makeImageKml(imageFiles);
        File kmlFile = ShareUtil.getTempFile("Vegviseren", ".kml", context);
        FileWriter fw = null;
        try {
            fw = new FileWriter(kmlFile);
            fw.write(kml);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return kmlFile;

    }


    public static void findAndDeleteZipFiles(File directory)
    {
        if(!directory.exists())
            return;
        // listFiles returns null when the path is not a directory or cannot be read; only direct
        // children are checked, never subdirectories.
        File[] children = directory.listFiles();
        if (children != null && children.length > 0)
        {
            deleteZipFiles(children);
        }
    }

    public static void findAndDeleteZipFilesOnExit(File directory)
    {
        if(!directory.exists())
            return;
        File[] children = directory.listFiles();
        if (children != null && children.length > 0)
        {
            deleteZipFilesOnExit(children);
        }
    }


    private static void deleteZipFilesOnExit(File[] children)
    {
        for (File child : children)
        {
            if (fileIsZip(child))
            {
                // deleteOnExit only registers the file; it is removed when the virtual machine
                // terminates normally.
                child.deleteOnExit();
            }
        }
    }

    private static void deleteZipFiles(File[] children)
    {
        for (File child : children)
        {
            if (fileIsZip(child))
            {
                child.delete();
            }
        }
    }

    private static boolean fileIsZip(File child)
    {
        String name = child.getName();
        int index = name.lastIndexOf(".");
        // index > 0 requires at least one character before the dot: "trip.ZIP" gives ".ZIP" and
        // matches ignoring case, while ".zip" has index 0 and returns false.
        if(index > 0) {
            String extension = name.substring(index);
            return extension.equalsIgnoreCase(".zip");
        }
       return false;
    }
}
