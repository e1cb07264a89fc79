package no.qualaza.android.vegviseren;

import static no.qualaza.android.vegviseren.Fixes.E;
import static no.qualaza.android.vegviseren.Fixes.N;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import no.qualaza.android.vegviseren.camerax.CameraXActivity;
import no.qualaza.android.vegviseren.service.VegViserenService;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.android.vegviseren.util.ExifUtil;
import no.qualaza.android.vegviseren.util.FileUtil;
import no.qualaza.geo.GpsCoordinates;
import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest {

    @Rule
    public final Fixes.App app = new Fixes.App();

    @Before
    public void start() throws Exception {
        // Camera permission, mounted storage and a main screen at E, N+3 are prepared before any
        // camera screen is built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainScreenTest.mainScreenAt(E, N + 3);
    }

    static File onlyPhoto() {
        // Asserts that the album folder holds exactly one file, so a second photo or none fails
        // here.
        File[] photos = FileUtil.getAlbumDir().listFiles();
        assertEquals(1, photos.length);
        return photos[0];
    }

    /** Checks the photo the way a person would: its name, the reference drawn on it, and its EXIF. */
    static void assertRoadPhoto(File photo) throws Exception {
        // The name must be the reference with underscores, then runs of 8 and 6 digits, then .jpg.
        assertTrue(photo.getName(), photo.getName().matches("0301_KV1234_S1D1_m400_\\d{8}_\\d{6}\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        int drawn = 0;
        // Samples every second pixel of the top fifth and counts those whose red channel is more
        // than 40 from 128. For an 800x600 frame that is 400x60 = 24000 samples. Plain Color.GRAY
        // has red 136, only 8 away, so only painted text counts toward the 50.
        for (int x = 0; x < bitmap.getWidth(); x += 2) {
            for (int y = 0; y < bitmap.getHeight() / 5; y += 2) {
                if (Math.abs(Color.red(bitmap.getPixel(x, y)) - 128) > 40) drawn++;
            }
        }
        assertTrue("the reference is drawn on the photo", drawn > 50);
        // The EXIF position must lie within 0.001 degree of the expected latitude and longitude.
        GpsCoordinates position = ExifUtil.getImagePosition(photo);
        assertEquals(59.9176, position.getLatitude(), 0.001);
        assertEquals(10.7453, position.getLongitude(), 0.001);
        assertNotNull(ExifUtil.getDateTaken(photo));
        JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(photo);
        // The reference must also appear in the EXIF image description, not only in the file name.
        assertTrue(exif.findEXIFValue(TiffConstants.EXIF_TAG_IMAGE_DESCRIPTION).getStringValue().contains("KV1234"));
    }

    private static CameraXActivity cameraX() {
        // setup() creates, starts and resumes the screen; idling lets posted work run before the
        // fix fills the reference view.
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fixes.fix(E, N + 3);
        return camera;
    }

    @Test
    public void aCameraXPhotoIsStampedWithTheReferenceAndOpensItsInfo() throws Exception {
        CameraXActivity camera = cameraX();
        // The view shows the same reference as the file name, with spaces instead of underscores.
        assertEquals("0301 KV1234 S1D1 m400", ((TextView) camera.findViewById(R.id.road_ref_view)).getText().toString());
        camera.findViewById(R.id.capture_photo_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File photo = onlyPhoto();
        assertRoadPhoto(photo);
        // After a capture the screen opens ImageInfoActivity with the new photo's path as data.
        Intent info = shadowOf(camera).getNextStartedActivity();
        assertEquals(ImageInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(photo.getPath(), info.getData().getPath());
    }

    @Test
    public void theStampFollowsTheTrackerAfterItRestarts() {
        CameraXActivity camera = cameraX();
        ComponentName tracker = new ComponentName(camera, VegViserenService.class);
        // Imitates a service restart: every VegViserenComm connection is disconnected and then
        // handed a fresh binder from the running service.
        IBinder restarted = app.service().onBind(new Intent());
        for (ServiceConnection connection : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (connection instanceof VegViserenComm) {
                connection.onServiceDisconnected(tracker);
                connection.onServiceConnected(tracker, restarted);
            }
        }
        // A fix 100 m further east must change the stamp, which only happens if the screen follows
        // the new binder.
        Fixes.fix(E + 100, N + 3);
        assertNotEquals("0301 KV1234 S1D1 m400", ((TextView) camera.findViewById(R.id.road_ref_view)).getText().toString());
    }

    @Test
    public void theShutterWaitsForTheCamera() {
        // Only create() runs, so the screen is never started or resumed; a press one second later
        // must leave the shutter enabled.
        CameraXActivity camera = Robolectric.buildActivity(CameraXActivity.class).create().get();
        ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(1));
        camera.findViewById(R.id.capture_photo_button).performClick();
        assertTrue(camera.findViewById(R.id.capture_photo_button).isEnabled());
    }

    @Test
    public void withAutoSaveOnlyAToastShows() {
        CameraXActivity camera = cameraX();
        // Toggles auto-save, then lets one second of main-looper time pass before the capture.
        camera.findViewById(R.id.auto_save_checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        camera.findViewById(R.id.capture_photo_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With auto-save only a toast is expected; onlyPhoto still asserts that exactly one file
        // was written.
        assertEquals(camera.getString(R.string.photo_saved), ShadowToast.getTextOfLatestToast());
        onlyPhoto();
    }

    @Test
    public void theFlashButtonCyclesOffOnAuto() {
        CameraXActivity camera = cameraX();
        ImageButton flash = camera.findViewById(R.id.switch_flash_button);
        // The first entry checks the starting icon. Each later entry checks the icon after another
        // click: on, auto, then back to off.
        int[] expected = {R.drawable.flash_off, R.drawable.flash_on, R.drawable.flash_auto, R.drawable.flash_off};
        for (int drawable : expected) {
            assertEquals(drawable, shadowOf(flash.getDrawable()).getCreatedFromResId());
            flash.performClick();
        }
    }

    @Test
    public void theLegacyCameraTakesAPhotoTheSameWay() throws Exception {
        // Registers a back-facing camera at id 0, so the legacy screen has a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        Fixes.fix(E, N + 3);
        // Feeds an 800x600 gray JPEG straight into onPictureTaken with a null Camera, bypassing
        // the shutter, so the same photo checks can run on the result.
        Bitmap frame = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), null);
        assertRoadPhoto(onlyPhoto());
        assertEquals(ImageInfoActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }
}
