/*
 * Starts the app's screens with explicit Intents from the given Context. Several entry points
 * first call a PermissionUtil check and start nothing when it returns false; each passes its own
 * request code, which tells the permission results apart. The camera choice depends on the build
 * version. The navigate screen gets the service's current road reference when one is available.
 * Saved references are opened for a result, so the calling Activity gets the outcome back.
 */
package no.qualaza.android.vegviseren.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;

import no.qualaza.android.vegviseren.AboutActivity;
import no.qualaza.android.vegviseren.AlbumActivity;
import no.qualaza.android.vegviseren.CameraActivity;
import no.qualaza.android.vegviseren.ImageInfoActivity;
import no.qualaza.android.vegviseren.MapsActivity;
import no.qualaza.android.vegviseren.NavigateToActivity;
import no.qualaza.android.vegviseren.SettingsActivity;
import no.qualaza.android.vegviseren.ShowNearbyActivity;
import no.qualaza.android.vegviseren.ShowSavedRefsActivity;
import no.qualaza.android.vegviseren.VegViserenActivity;
import no.qualaza.android.vegviseren.VegViserenApp;
import no.qualaza.android.vegviseren.camerax.CameraXActivity;
import no.qualaza.android.vegviseren.service.IVegviserenService;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;

public class ActivityStarterUtil {

    /**
     * This request code reaches the calling activity's onActivityResult, which can use it to
     * recognise the saved-references result.
     */
    private static final int SHOW_SAVED_REFS_REQUEST = 1;

    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, VegViserenActivity.class);
        context.startActivity(intent);
    }

    public static void startMapActivity(Context context) {
        Intent intent = new Intent(context, MapsActivity.class);
        // With SINGLE_TOP, a MapsActivity already at the top of the task receives this intent in
        // onNewIntent instead of a second instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static void startAlbumActivity(Context context) {
        Intent intent = new Intent(context, AlbumActivity.class);
        context.startActivity(intent);
    }

    public static void startCameraActivity(Activity activity, Context context) {
        // If the permission is not granted yet, nothing starts on this call. The request codes
        // tell the permission results apart.
        if (PermissionUtil.checkAndRequestCameraPermissions(activity, PermissionUtil.REQUESTING_CAMERA_PERMISSION)) {
            // Builds that are not above the Lollipop limit fall back to the legacy CameraActivity.
            if (!VersionCheck.isBuildVersionAboveLimit(Build.VERSION_CODES.LOLLIPOP)) {
                startDeprecatedCameraActivity(context);
            } else {
                startCameraXActivity(context);
            }
        }
    }

    private static void startDeprecatedCameraActivity(Context context) {
        Intent intent = new Intent(context, CameraActivity.class);
        context.startActivity(intent);
    }

    private static void startCameraXActivity(Context context) {
        // Because of this check, calling the method on an older build starts nothing.
        if (VersionCheck.isBuildVersionAboveLimit(Build.VERSION_CODES.LOLLIPOP)) {
            Intent intent = new Intent(context, CameraXActivity.class);
            context.startActivity(intent);
        }
    }

    public static void showAbout(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    /**
     * The extras are a Bundle stored under "arguments" that holds "show_image_size_dialog"; the
     * settings screen has to read the same keys for the dialog to open.
     */
    public static void showSettings(Activity activity, Context context, boolean openImageSizeMenu) {
        if (PermissionUtil.checkAndRequestSettingsPermissions(activity)) {
            Intent intent = new Intent(context, SettingsActivity.class);
            if (openImageSizeMenu) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("show_image_size_dialog", true);
                intent.putExtra("arguments", bundle);
            }
            context.startActivity(intent);
        }
    }

    public static void showNavigateTo(IVegviserenService vegviserenService, Context context) {
        RoadRefParcel roadRefParcel = null;
        // If the service is null, has no data or throws RemoteException, the screen still opens,
        // just without a road reference extra.
        try {
            if (vegviserenService != null && vegviserenService.hasData()) {
                roadRefParcel = vegviserenService.getCurrentRoadRef();
            }
        } catch (RemoteException ignored) {
        }

        Intent intent = new Intent(context, NavigateToActivity.class);
        if (roadRefParcel != null) {
            // The parcel is wrapped in MapRoadRef before it is put under EXTRAKEY_ROADREF.
            intent.putExtra(VegViserenApp.EXTRAKEY_ROADREF, new MapRoadRef(roadRefParcel));
        }
        context.startActivity(intent);
    }

    public static void showSavedRefs(Activity activity, Context context) {
        if (PermissionUtil.checkAndRequestStoragePermission(activity, PermissionUtil.REQUESTING_SAVED_REFS_PERMISSION)) {
            Intent intent = new Intent(context, ShowSavedRefsActivity.class);
            // The start goes through the Activity and not the Context, because only an Activity
            // can receive the result.
            activity.startActivityForResult(intent, SHOW_SAVED_REFS_REQUEST);
        }
    }

    public static void showNearbyRoads(Context context) {
        Intent intent = new Intent(context, ShowNearbyActivity.class);
        context.startActivity(intent);
    }

    public static void showAlbum(Activity activity, Context context) {
        // This uses the same storage check as saved references but a different request code, so
        // the permission callback can tell which screen to open.
        if (PermissionUtil.checkAndRequestStoragePermission(activity, PermissionUtil.REQUESTING_ALBUM_PERMISSION)) {
            ActivityStarterUtil.startAlbumActivity(context);
        }
    }

    public static void startImageInfo(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageInfoActivity.class);
        // The image to describe is passed as the intent's data URI and not as an extra.
        intent.setData(uri);
        context.startActivity(intent);
    }

}
