/*
 * Shares files with other apps through Android's send intent, exposing each file through a
 * FileProvider content URI. A single picture is sent as a JPEG with its EXIF user comment and a
 * map link. Several pictures are first zipped into a timestamped archive under the given temp
 * root, and the message lists each file name with its map link. Every share goes through
 * startShareActivity, which narrows the intent to the user's preferred app if one is set, grants
 * URI access to matching activities and opens a chooser. The other helpers create and clean up
 * temporary files in the app's kml directory and look up installed packages.
 */
package no.qualaza.android.vegviseren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import no.qualaza.android.vegviseren.R;
import no.qualaza.geo.GpsCoordinates;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for sharing files to other applications.
 */

public class ShareUtil {

    private static final Logger log = LoggerFactory.getLogger("ShareUtil");

    private static final String VEGVISEREN = "VegViseren-";
    private static final String ZIP = ".zip";

    /**
     * Share one or more pictures. Zip pictures if size is greater than 1.
     */
    public static void sharePictures(Activity parent, int requestCode,
                                     File tempRoot, List<File> imageFiles,
                                     Context ctx) {
        // Any size other than one, including an empty list, takes the zip branch.
        if (imageFiles.size() == 1) {
            File imageFile = imageFiles.get(0);
            sharePicture(parent, imageFile);
        } else {
            // Multiple photos
            StringBuilder msg = new StringBuilder("\n");
            // The archive name is the prefix followed by the current time as
            // day-month-year_hour:minute:second, then the .zip suffix.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy_HH:mm:ss", Locale.GERMANY);
            String name = VEGVISEREN + sdf.format(new Date());
            File zipFile = new File(tempRoot, name + ZIP);
            // Marks the archive for deletion when the JVM exits normally.
            zipFile.deleteOnExit();
            // If zipping fails, nothing is shared and the caller gets no indication.
            if (ZipUtil.zip(imageFiles, zipFile, ctx)) {
                Uri uri = FileProvider.getUriForFile(
                        parent,
                        "no.qualaza.android.vegviseren.fileprovider",
                        zipFile);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                // The plural subject resource is picked by the image count and also formatted with
                // it.
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        parent.getResources().getQuantityString(
                                R.plurals.send_images_subject,
                                imageFiles.size(),
                                imageFiles.size()));

                for (File f : imageFiles) {
                    // Each line holds a file name, followed by a map link on its own line when the
                    // image has a position; the link string itself starts and ends with a newline.
                    msg.append(f.getName()).append(makeGoogleMapsUrl(f)).append("\n");
                }
                intent.putExtra(Intent.EXTRA_TEXT, msg.toString());
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/zip");
                startShareActivity(parent, intent, requestCode, uri);
            }
        }
    }

    /**
     * Share a picture.
     */
    public static void sharePicture(Activity parent, File imageFile) {
        Uri uri = FileProvider.getUriForFile(
                parent,
                "no.qualaza.android.vegviseren.fileprovider",
                imageFile);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        String text = ExifUtil.getUserComment(imageFile) +
                makeGoogleMapsUrl(imageFile);

        // The same text goes into both sms_body and EXTRA_TEXT, so SMS apps and other send targets
        // each receive it.
        intent.putExtra("sms_body", text);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Bilder fra VegViseren "
                + imageFile.getName());
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/jpeg");

        // Request code 0 makes startShareActivity use startActivity, so single-picture shares
        // return no result.
        startShareActivity(parent, intent, 0, uri);
    }

    public static void shareKml(Activity parent, int requestCode, String bodyText,
                                File kmlFile) {
        Uri uri = FileProvider.getUriForFile(
                parent,
                "no.qualaza.android.vegviseren.fileprovider",
                kmlFile);

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.putExtra("sms_body", bodyText);
        intent.putExtra(Intent.EXTRA_TEXT, bodyText);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Vegreferanser fra VegViseren ");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/vnd.google-earth.kml+xml");

        startShareActivity(parent, intent, requestCode, uri);
    }

    /**
     * Callers pass requestCode 0 to start without a result, and any other code to receive a result
     * in the calling activity.
     */
    public static void startShareActivity(Activity context, Intent intent,
                                          int requestCode, Uri uri) {
        // Make intent specific to app chosen by the user
        Storage storage = new SharedPreferenceStorage(context.getApplicationContext());
        String share = storage.getShareApp();
        // The stored share app defaults to an empty string, which leaves the intent open to any
        // matching app.
        if (share != null && !share.isEmpty()) {
            intent.setPackage(share);
        }
        String chooserTitle = context.getString(R.string.share_images_prompt);
        // Request code used when sharing road references
        if (requestCode == 123) {
            chooserTitle = context.getString(R.string.share_roadrefs_prompt);
        }
        Intent chooserIntent = Intent.createChooser(intent, chooserTitle);
        // Each package returned by this query on the chooser intent is granted read and write
        // access to the URI before the chooser starts.
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo activity : activities) {
            context.grantUriPermission(activity.activityInfo.packageName, uri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (requestCode == 0) {
            context.startActivity(chooserIntent);
        } else {
            context.startActivityForResult(chooserIntent, requestCode);
        }
    }

    /**
     * Returns true only when the package manager finds the name; a failed lookup counts as not
     * installed.
     */
    public static boolean isPackageInstalled(Context ctx, String packageName) {
        PackageInfo packageInfo = getPackageInfo(ctx, packageName);
        return packageInfo != null;
    }

    public static PackageInfo getPackageInfo(Context ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            log.debug("Exception getting package info", e);
        }
        return packageInfo;
    }

    /**
     * Create a default google maps url with image position.
     *
     * @param imageFile
     * @return url string, or empty string if no position is found
     */
    private static String makeGoogleMapsUrl(File imageFile) {
        try {
            // Add location to output text
            GpsCoordinates geoPos = ExifUtil.getImagePosition(imageFile);
            if (geoPos != null) {
                // Locale.US fixes the decimal point, and six decimals give text like
                // 59.912345,10.756789 whatever the device locale is.
                return String.format(Locale.US, "\nhttp://maps.google.com/?q=%.6f,%.6f\n",
                        geoPos.getLatitude(),
                        geoPos.getLongitude());
            }
        } catch (Exception e) {
            log.warn("Exception geting position from image file", e);
        }
        return "";
    }

    /**
     * Create a new tempfile with specified prefix and suffix, in the app's kml/ directory.
     */
    public static File getTempFile(String prefix, String suffix,
                                   Context ctx) {

        // Stays null and is returned as null when the directory or file cannot be created, because
        // the IOException is swallowed.
        File imageTempFile = null;
        try {
            File tempRoot = new File(ctx.getFilesDir(), "kml");
            tempRoot.mkdirs();
            imageTempFile = File.createTempFile(prefix, suffix, tempRoot);
        } catch (IOException e) {
            // Ignore
        }
        return imageTempFile;
    }

    /**
     * Delete .kml files from the kml directory under the given root.
     */
    public static void findAndDeleteKmlFiles(File appRoot) {
        // Find files matching our suffix and directory and delete them
        String path = appRoot.toString() + "/kml";
        File dir = new File(path);

        if (dir.exists()) {
            // listFiles returns null when the path is not a readable directory; only direct
            // children are examined.
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                deleteKmlFiles(files);
            }
        }
    }

    /*
     * Delete kml files in specified file array.
     */
    private static void deleteKmlFiles(File[] files) {
        for (File file : files) {
            if (fileIsKml(file)) {
                // The result of delete is ignored, so files that cannot be removed are skipped
                // silently.
                file.delete();
            }
        }
    }

    private static boolean fileIsKml(File f) {
        // Not to be confused with kmz files!
        boolean ret = false;
        String s = f.getName();
        int i = s.lastIndexOf(".");
        // Requiring i > 0 means a name that is only an extension, such as ".kml", does not match.
        // The comparison ignores case, so "route.KML" matches but "route.kmz" does not.
        if (i > 0) {
            if (s.substring(i).equalsIgnoreCase(".kml")) {
                ret = true;
            }
        }
        return ret;
    }

}
