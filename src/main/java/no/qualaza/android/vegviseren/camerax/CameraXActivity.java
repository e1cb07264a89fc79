/*
 * Runs a back-camera capture screen that stamps each photo with the most recent road reference and
 * position pushed in through receivePosition. onCreate reads the stored settings, asks for the
 * camera provider and wires up the controls; the camera is bound later on the main thread, and
 * only then can a capture start and the flash button be set up. A shutter tap, the camera key or a
 * volume key (when that setting is on) calls takePicture, which disables the shutter until the
 * capture callback finishes. The image is then handed to ImageService with the stored location,
 * and the app either shows a toast or opens the image info screen.
 */
package no.qualaza.android.vegviseren.camerax;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.util.Size;
import android.view.KeyEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.math.MathUtils;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.ExecutionException;

import no.qualaza.android.vegviseren.ImageService;
import no.qualaza.android.vegviseren.R;
import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.ActivityStarterUtil;
import no.qualaza.android.vegviseren.util.ServiceStarter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.android.vegviseren.util.VegViserenReceiver;

public class CameraXActivity extends AppCompatActivity implements VegViserenReceiver {

    private static final String DEFAULT_IMAGE_SIZE_SETTING = "1600x1200";

    ImageButton flashButton;

    private PreviewView previewView;

    /**
     * Comes from the stored size string, ordered for the orientation at creation time.
     */
    private Size preferredResolution;
    private Camera camera;
    private CameraControl cameraControl;
    private CameraInfo cameraInfo;
    private ImageCapture imageCapture;
    private VegViserenComm vegviserenComm;
    private ImageService imageService;
    /**
     * Stays UNSUPPORTED until the bound camera reports a flash unit, so capture uses the OFF value
     * until then.
     */
    private FlashMode flashMode = FlashMode.UNSUPPORTED;
    private Button shutterButton;
    private TextView streetNameView;
    private boolean isAutoSaveEnabled;
    private String roadNetAndFormat;
    Storage sharedPreferenceStorage;
    private TextView roadRefView;
    private boolean isBluetoothButtonSupported = true;

    /**
     * These three stay null until the first receivePosition call, and captures taken before that
     * pass nulls to ImageService.
     */
    private RoadRefParcel mLastRoadRef;
    private PositionParcel mLastPosition;
    private Float mAccuracy;

    /**
     * Built once when the instance is created and reused for every capture.
     */
    private final ImageCapture.OnImageCapturedCallback imageCapturedCallback = getImageCapturedCallback();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_x);
        previewView = findViewById(R.id.previewView);
        roadRefView = findViewById(R.id.road_ref_view);
        streetNameView = findViewById(R.id.street_view);

        vegviserenComm = new VegViserenComm(this, this);
        imageService = new ImageService(this, vegviserenComm);
        // setupSettings also stores the instance in the field, which the flash button and the
        // auto-save checkbox use later.
        Storage sharedPreferenceStorage = setupSettings();

        isAutoSaveEnabled = sharedPreferenceStorage.getAutoSave();
        roadNetAndFormat = sharedPreferenceStorage.getRoadNetAndFormat();
        isBluetoothButtonSupported = sharedPreferenceStorage.getBluetoothButtonSupport();
        // toSize keeps the "WxH" order in portrait and swaps it otherwise, so the default
        // "1600x1200" gives 1600x1200 in portrait and 1200x1600 in landscape.
        preferredResolution = CameraXUtils.toSize(
                sharedPreferenceStorage.getImageSize(DEFAULT_IMAGE_SIZE_SETTING),
                getResources().getConfiguration().orientation);

        CameraXUtils.setImageSizeText(findViewById(R.id.image_size), preferredResolution);

        // Binding is asynchronous, so camera, cameraInfo and imageCapture stay null until the
        // provider future completes; the capture and zoom code both check for that.
        startCamera();
        setupCameraControls();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The service is started before connecting so the connection has something to bind to;
        // onStop undoes only the connection and the receiver.
        ServiceStarter.startVegViserenService(this);
        vegviserenComm.connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (vegviserenComm != null) {
            vegviserenComm.unregisterRoadRefReceiver();
            vegviserenComm.disconnect();
        }
    }


    private void startCamera() {
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                ProcessCameraProvider.getInstance(this);
        // The listener runs on the main executor, so setUpCamera may touch views such as the flash
        // button.
        cameraProviderFuture.addListener(() -> {
            try {
                final ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                setUpCamera(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }, ContextCompat.getMainExecutor(this));
    }

    private void setUpCamera(ProcessCameraProvider cameraProvider) {
        final Preview preview = new Preview.Builder()
                .build();
        // Only a back-facing lens is accepted.
        final CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        imageCapture = new ImageCapture.Builder()
                .setTargetResolution(preferredResolution)
                .setTargetRotation(getWindowManager().getDefaultDisplay().getRotation())
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .build();
        camera = cameraProvider.bindToLifecycle(this,
                cameraSelector,
                preview,
                imageCapture);
        cameraInfo = camera.getCameraInfo();
        // The flash button can only be set up after binding, because the flash unit is known only
        // then.
        initFlashButton(cameraInfo.hasFlashUnit());
        cameraControl = camera.getCameraControl();

    }


    /**
     * Starts at construction time, so a capture request within 100 ms of the activity being
     * created is also ignored.
     */
    private Long previousTakePictureCall = SystemClock.uptimeMillis(); // Prevents taking pictures twice from a double tap.


    /** Take a photo
     *
     */
    private void takePicture() {
        // Until the camera is bound there is nothing to capture with.
        if (imageCapture == null) {
            return;
        }
        // The shutter stays disabled until the success or error callback re-enables it; this also
        // stops the key handler from starting a second capture.
        shutterButton.setEnabled(false);
        final Long previousPreviousTakePictureCall = previousTakePictureCall;
        previousTakePictureCall = SystemClock.uptimeMillis();
        // For example, a previous call at 4950 ms and this one at 5000 ms gives a gap of 50, which
        // is below 100, so the capture is skipped. The timestamp is still updated, so a rapid
        // burst keeps being skipped.
        if (previousTakePictureCall - previousPreviousTakePictureCall < 100) {
            return;
        }
        // The overlay stays visible until the success path hides it.
        findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);
        imageCapture.setFlashMode(flashMode.getValue());
        // The callback runs on the main executor, so the handlers can update views directly.
        imageCapture.takePicture(ContextCompat.getMainExecutor(this), imageCapturedCallback);
    }


    private ImageCapture.OnImageCapturedCallback getImageCapturedCallback() {
        return new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy image) {
                super.onCaptureSuccess(image);
                handleImageCaptureSuccess(image);
            }

            @Override
            public void onError(@NonNull ImageCaptureException exception) {
                super.onError(exception);
                handleImageCaptureError(exception);
            }
        };
    }

    /**
     * Processes image and stores it in app storage. Can also start the image info activity.
     *
     * @param image image
     */
    private void handleImageCaptureSuccess(ImageProxy image) {

        try {
            // The road reference, position and accuracy are whatever receivePosition last stored,
            // and the capture time is taken now. The rotation degrees are passed along so
            // ImageService can orient the decoded bitmap.
            final Uri imageUri = imageService.processImageX(CameraXUtils.imageProxyToBitmap(image),
                    mLastRoadRef,
                    mLastPosition,
                    mAccuracy,
                    Calendar.getInstance(),
                    image.getImageInfo().getRotationDegrees()
            );
            // The proxy is closed only after its bytes have been decoded and processed, because
            // closing it releases the buffer.
            image.close();
            shutterButton.setEnabled(true);
            findViewById(R.id.camera_flash).setVisibility(View.GONE);
            // In auto-save mode the user stays on the camera. Otherwise the saved image Uri opens
            // the info screen for review.
            if (isAutoSaveEnabled) {
                showToast(getString(R.string.photo_saved));
            } else {
                // Pass the image Uri to the image info activity
                ActivityStarterUtil.startImageInfo(this, imageUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Error processing image", Arrays.toString(e.getStackTrace()));
            image.close();
            showToast(getString(R.string.error_saving_picture));
            shutterButton.setEnabled(true);
        }
    }


    private void handleImageCaptureError(ImageCaptureException exception) {
        exception.printStackTrace();
        // Re-enabling the shutter here is what allows another capture after a failed one.
        shutterButton.setEnabled(true);
    }

    private void showToast(String text) {
        // Posting to the UI thread lets this be called from any thread.
        runOnUiThread(() -> Toast.makeText(this, text, Toast.LENGTH_SHORT).show());
    }


    @Override
    public void receivePosition(RoadRefParcel roadRef, PositionParcel position, Float accuracy) {
        mLastRoadRef = roadRef;
        mLastPosition = position;
        mAccuracy = accuracy;
        // The fields are stored first so a capture arriving meanwhile uses the new location. The
        // views are changed only on the UI thread.
        runOnUiThread(() -> CameraXUtils.setRoadRefText(roadNetAndFormat, roadRef, roadRefView, streetNameView));
    }

    private ScaleGestureDetector.SimpleOnScaleGestureListener getScaleGestureListener() {
        return new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(@NonNull ScaleGestureDetector detector) {
                // Pinch gestures before the camera is bound are consumed and ignored.
                if (camera == null) {
                    return true;
                }
                final ZoomState zoomState = cameraInfo.getZoomState().getValue();
                if (zoomState == null) {
                    return true;
                }
                final float currentZoomRatio = zoomState.getZoomRatio();
                final float delta = detector.getScaleFactor();
                // The current ratio is multiplied by the gesture's scale factor. For example, 2.0
                // × 1.5 gives 3.0, which is kept if the maximum is 8.0 but clamped to 2.5 if the
                // maximum is 2.5.
                float ratio = currentZoomRatio * delta;
                ratio = MathUtils.clamp(ratio, cameraInfo.getZoomState().getValue().getMinZoomRatio(), cameraInfo.getZoomState().getValue().getMaxZoomRatio());
                cameraControl.setZoomRatio(ratio);
                return true;
            }
        };
    }

    // Configure settings, buttons and checkboxes

    private Storage setupSettings() {
        sharedPreferenceStorage = new SharedPreferenceStorage(this);
        return sharedPreferenceStorage;
    }

    private void setupCameraControls() {
        // Touch, shutter and checkbox setup need only the views and settings, so they run before
        // the camera is bound.
        setupPinchToZoom();
        setupShutterButton();
        setupAutoSaveCheckbox();
    }

    private void setupShutterButton() {
        shutterButton = findViewById(R.id.capture_photo_button);
        shutterButton.setOnClickListener(view -> takePicture());
    }

    private void setupAutoSaveCheckbox() {
        final CheckBox autoSaveCheckbox = findViewById(R.id.auto_save_checkbox);
        autoSaveCheckbox.setChecked(isAutoSaveEnabled);
        autoSaveCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // The field is updated as well as storage, so the next capture uses the new choice
            // without reloading settings.
            isAutoSaveEnabled = isChecked;
            sharedPreferenceStorage.setAutoSave(isChecked);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupPinchToZoom() {
        final ScaleGestureDetector scaleGestureDetector = new ScaleGestureDetector(this, getScaleGestureListener());
        previewView.setOnTouchListener((view, event) -> {
            // performClick is called for accessibility, and the listener returns true so the
            // preview consumes every touch event.
            previewView.performClick();
            scaleGestureDetector.onTouchEvent(event);
            return true;
        });
    }

    private void initFlashButton(boolean isFlashSupported) {
        flashButton = findViewById(R.id.switch_flash_button);
        if (isFlashSupported) {
            // The stored mode name is parsed with FlashMode.from, so an unknown name gives
            // UNSUPPORTED.
            flashMode = FlashMode.from(sharedPreferenceStorage.getFlashMode());
            flashButton.setImageResource(getFlashImageResource(flashMode));
            flashButton.setOnClickListener(view -> switchFlash());
        } else { // Hide flash button
            // The mode stays UNSUPPORTED here, so captures use the OFF value.
            flashButton.setVisibility(View.GONE);
        }
    }


    private int getFlashImageResource(FlashMode flashMode) {
        switch (flashMode) {
            case ON:
                return R.drawable.flash_on;
            case AUTO:
                return R.drawable.flash_auto;
            // OFF and UNSUPPORTED share the off icon.
            default:
                return R.drawable.flash_off;
        }
    }


    private void switchFlash() {
        // Cycles ON to AUTO to OFF to ON. The new mode is kept only in the field and is applied at
        // the next capture; it is not written to storage here.
        flashMode = flashMode.next();
        flashButton.setImageResource(getFlashImageResource(flashMode));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Camera key, or volume keys as sent by Bluetooth shutter buttons
        if (keyCode == KeyEvent.KEYCODE_CAMERA || isBluetoothButtonSupported && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            if (shutterButton.isEnabled()) {
                takePicture();
            }
            // A matching key is consumed even while a capture is in progress, so the volume keys
            // never change the volume on this screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
