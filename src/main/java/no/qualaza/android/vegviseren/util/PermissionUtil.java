/*
 * Checks and requests the runtime permissions the app needs for location, notifications, the
 * camera and reading or writing photos. Private helpers each test one permission against the
 * application context. The public checkAndRequest methods gather every missing permission into one
 * list and, when it is non-empty, issue a single request and return false; they return true only
 * when nothing is missing. Because the request is asynchronous, a false result means the answer
 * arrives later through the activity's permission-result callback, tagged with the request code
 * used here.
 */
package no.qualaza.android.vegviseren.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionUtil {

    /**
     * Request codes that tell the activity which request a returned permission result belongs to.
     */
    public static final int REQUESTING_CAMERA_PERMISSION = 1235;
    public static final int REQUESTING_GPS_PERMISSION = 1236;
    public static final int REQUESTING_ALBUM_PERMISSION = 1237;
    public static final int REQUESTING_SETTINGS_PERMISSION = 1238;
    public static final int REQUESTING_SAVED_REFS_PERMISSION = 1239;


    private static boolean checkStoragePermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    private static boolean checkReadStoragePermission(Context context) {
        // Uses the version-dependent permission from getMediaPermission, so it checks image access
        // on newer releases and general storage read on older ones.
        int permissionCheck = ContextCompat.checkSelfPermission(context, getMediaPermission());
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }


    private static boolean checkCameraPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }


    private static boolean checkMediaLocationPermission(Context context) {
        int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_MEDIA_LOCATION);
        return (permissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkLocationPermission(Context context) {
        int fineCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        return (fineCheck == PackageManager.PERMISSION_GRANTED);
    }

    public static boolean checkPostNotificationPermission(Context context) {
        int fineCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS);
        return (fineCheck == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns true without prompting when every storage-related permission is already granted;
     * otherwise it prompts only for the missing ones under the caller's request code.
     */
    public static boolean checkAndRequestStoragePermission(Activity activity, final int requestCode) {
        final ArrayList<String> permissionsToRequest = checkStoragePermissions(activity);
        if (permissionsToRequest.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[] {}), requestCode);
            return false;
        }
    }

    /**
     * Builds the list of missing storage permissions for the running API level. The two version
     * tests overlap at Q, so on Q both media location and write storage are checked. For example,
     * an API 33 device can need ACCESS_MEDIA_LOCATION and READ_MEDIA_IMAGES, while an API 28
     * device can need WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE.
     */
    private static ArrayList<String> checkStoragePermissions(Activity activity) {
        ArrayList<String> permissionsToRequest = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!checkMediaLocationPermission(activity.getApplicationContext())) {
                permissionsToRequest.add(Manifest.permission.ACCESS_MEDIA_LOCATION);
            }
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (!checkStoragePermission(activity.getApplicationContext())) {
                permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!checkReadStoragePermission(activity.getApplicationContext())) {
            permissionsToRequest.add(getMediaPermission());
        }
        return permissionsToRequest;
    }

    public static boolean checkAndRequestLocationPermission(Activity activity) {
        final ArrayList<String> permissionsToRequest = new ArrayList<>();
        if (!checkLocationPermission(activity.getApplicationContext())) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Notification permission is a runtime permission only from TIRAMISU on, so it is added
        // alongside location only on those releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!checkPostNotificationPermission(activity.getApplicationContext())) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS);
            }
        }

        if (permissionsToRequest.isEmpty()) {
            return true;
        } else {
            // Both permissions go out under the GPS request code, so one result carries the
            // answers for each.
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[] {}), REQUESTING_GPS_PERMISSION);
            return false;
        }
    }

    /**
     * Only the camera is checked here, and when it is missing it is requested under the settings
     * request code.
     */
    public static boolean checkAndRequestSettingsPermissions(Activity activity) {
        if (checkCameraPermission(activity.getApplicationContext())) {
            return true;
        } else {
            final ArrayList<String> permissionsToRequest = new ArrayList<>();
            permissionsToRequest.add(Manifest.permission.CAMERA);
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[] {}), REQUESTING_SETTINGS_PERMISSION);
            return false;
        }
    }

    /**
     * Combines camera, fine location and the storage set from checkStoragePermissions into one
     * prompt, so the user answers them together under the caller's code.
     */
    public static boolean checkAndRequestCameraPermissions(Activity activity, final int requestCode) {
        final ArrayList<String> permissionsToRequest = new ArrayList<>();
        if (!checkCameraPermission(activity.getApplicationContext())) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }

        if (!checkLocationPermission(activity.getApplicationContext())) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        permissionsToRequest.addAll(checkStoragePermissions(activity));

        if (permissionsToRequest.isEmpty()) {
            return true;
        } else {
            ActivityCompat.requestPermissions(activity, permissionsToRequest.toArray(new String[] {}), requestCode);
            return false;
        }
    }

    /**
     * From TIRAMISU on, READ_MEDIA_IMAGES replaced READ_EXTERNAL_STORAGE for photo access, so the
     * permission checked and requested depends on the API level.
     */
    private static String getMediaPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
    }
}
