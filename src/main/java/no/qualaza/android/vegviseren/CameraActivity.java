/*
 * Full-screen camera screen that takes photos tagged with the latest road reference and position.
 * onCreate builds the views, preview, communication link and image service; onResume opens the
 * back camera and applies flash and zoom settings, and onPause releases it; onStart and onStop
 * connect and disconnect the link that feeds receivePosition. A capture runs takePicture, then
 * optionally onAutoFocus, then camera.takePicture with this activity as shutter and JPEG callback,
 * then onShutter, then onPictureTaken, which saves the image and either recreates the screen or
 * opens ImageInfoActivity. The shutter button's enabled state serves as the capture-in-progress
 * flag that gates keys and touch gestures.
 */
package no.qualaza.android.vegviseren;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import no.qualaza.android.vegviseren.service.parcel.PositionParcel;
import no.qualaza.android.vegviseren.service.parcel.RoadRefParcel;
import no.qualaza.android.vegviseren.util.CameraPreview;
import no.qualaza.android.vegviseren.util.CameraUtils;
import no.qualaza.android.vegviseren.util.RoadRefFormatter;
import no.qualaza.android.vegviseren.util.ServiceStarter;
import no.qualaza.android.vegviseren.util.SharedPreferenceStorage;
import no.qualaza.android.vegviseren.util.Storage;
import no.qualaza.android.vegviseren.util.VegViserenComm;
import no.qualaza.android.vegviseren.util.VegViserenReceiver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CameraActivity extends Activity implements VegViserenReceiver, PictureCallback, AutoFocusCallback,
		ShutterCallback, OnTouchListener {
	private static final Logger log = LoggerFactory.getLogger(CameraActivity.class);

	private Camera camera;
	private CameraPreview cameraPreview;
	private Button shutterButton;
	private VegViserenComm vegviserenComm;
	/**
	 * Read once in onCreate and used both for the on-screen label and for the road reference
	 * written to EXIF.
	 */
	private String roadNetAndFormat;
	private TextView mRoadRefView;
	/**
	 * Latest values from receivePosition, written on the UI thread; they stay null until the first
	 * update and are passed to processImage as they are.
	 */
	private RoadRefParcel mLastRoadRef;
	private PositionParcel mLastPosition;
	private Float mAccuracy;
	private ImageService mImageService;
	private Storage preferences;
	private boolean isBluetoothButtonSupported = true;

	// Zooming
	private double mDist;
	/**
	 * Shared by the zoom buttons and the pinch gesture, so either one continues from the level the
	 * other left.
	 */
	private int currentZoomLevel = 0;
	/**
	 * Stays 0 until initZoomControls finds zoom supported, which keeps the zoom-in button from
	 * stepping.
	 */
	private int maxZoomLevel = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any failure during setup is logged and shown as a toast; the activity stays open.
		try {
			super.onCreate(savedInstanceState);

			// Preferences are read once here, so changes take effect only when the activity is
			// created again, for example through recreate.
			preferences = new SharedPreferenceStorage(this);
			roadNetAndFormat = preferences.getRoadNetAndFormat();
			isBluetoothButtonSupported = preferences.getBluetoothButtonSupport();
			
			// The title feature must be requested before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.roadref_camera);
	
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_camera);
			// A tap on the preview starts a focus pass with no callback, and only when the camera
			// supports FOCUS_MODE_AUTO.
			surfaceView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (camera != null) {
						Parameters params = camera.getParameters();
						List<String> focusModes = params.getSupportedFocusModes();
						if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
							// Autofocus mode is supported
							try {
								camera.autoFocus(null);
							} catch (RuntimeException e) {
								log.error("Auto focus failed", e);
							}
						}
					}
				}
			});
			surfaceView.setOnTouchListener(this);
			cameraPreview = new CameraPreview(this, preferences, surfaceView);
			shutterButton = (Button) findViewById(R.id.capture_photo_button);
			shutterButton.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					takePicture();
				}
			});
			mRoadRefView = (TextView) findViewById(R.id.road_ref_view);
			TextView sizeView = (TextView) findViewById(R.id.image_size);
			sizeView.setText(preferences.getImageSize());
			// This activity is passed as the receiver, so position updates arrive in
			// receivePosition.
			vegviserenComm = new VegViserenComm(this, this);
			mImageService = new ImageService(this, vegviserenComm);
		} catch (Exception e) {
			log.error("Error creating camera activity", e);
			Toast.makeText(this, R.string.camera_init_error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The camera key always shoots, and the volume keys shoot only when the Bluetooth button
		// preference is on; the key is consumed even while a capture is running.
		if (keyCode == KeyEvent.KEYCODE_CAMERA || (isBluetoothButtonSupported && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP))) {
			if (shutterButton.isEnabled()) {
				takePicture();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * use smooth zooming if supported by the camera, else instant
	 * 
	 * @param value
	 *            a value between 0 and parameters.getMaxZoom()
	 */
	private void setZoom(int value) {
		// The camera is null between onPause and onResume, or when opening it failed.
		if(camera==null){
			return;
		}
		Parameters parameters = camera.getParameters();
		if (parameters.isSmoothZoomSupported()) {
			camera.startSmoothZoom(value);
		} else {
			parameters.setZoom(value);
			camera.setParameters(parameters);
		}
	}

	private void initZoomControls() {
		if(camera==null){
			return;
		}
		ZoomControls zoomControls = (ZoomControls) findViewById(R.id.camera_zoom_controls);
		Camera.Parameters params = camera.getParameters();
		// Each resume opens a fresh camera, so the user's flash mode is applied here; a null flash
		// mode skips this step.
		String flashMode = params.getFlashMode();
		if (flashMode != null) {
			String userSelectedFlashMode = preferences.getFlashMode();
			if (!flashMode.equals(userSelectedFlashMode)) {
				params.setFlashMode(userSelectedFlashMode);
				camera.setParameters(params);
			}
		}
		if (params.isZoomSupported()) {
			maxZoomLevel = params.getMaxZoom();
			zoomControls.setIsZoomInEnabled(true);
			zoomControls.setIsZoomOutEnabled(true);
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The buttons step by one and stay within 0 to maxZoomLevel.
					if (currentZoomLevel < maxZoomLevel) {
						currentZoomLevel++;
						setZoom(currentZoomLevel);
					}
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (currentZoomLevel > 0) {
						currentZoomLevel--;
						setZoom(currentZoomLevel);
					}
				}
			});
		} else {
			zoomControls.setVisibility(View.GONE);
		}
	}

	private void takePicture() {
		if (camera != null) {
			// Disabled before shooting and enabled again in onPictureTaken, which blocks a second
			// capture meanwhile.
			shutterButton.setEnabled(false);
			try {
				String focusMode = camera.getParameters().getFocusMode();
				// In auto or macro focus mode, onAutoFocus takes the picture; otherwise the
				// picture is taken at once.
				if ((focusMode.equals(Parameters.FOCUS_MODE_AUTO)) || (focusMode.equals(Parameters.FOCUS_MODE_MACRO))) {
					// Try to focus automatically
					camera.autoFocus(this);
				} else {
					log.debug("No auto focus!");
					// No auto focus on this camera
					camera.takePicture(this, null, this);
				}
			} catch (RuntimeException e) {
				// If focusing throws, the picture is taken without focus.
				log.error("Take picture failed. Will try without auto focus", e);
				Toast.makeText(this, getString(R.string.autofocus_failed), Toast.LENGTH_LONG).show();
				camera.takePicture(this, null, this);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		log.debug("Acquiring camera");
		int cameraId = 0;
		try {
			// If this fails, a dialog that cannot be cancelled offers one button that finishes the
			// activity; the camera stays null, so the other camera methods do nothing.
			cameraId = CameraUtils.findBackCamera();
			camera = Camera.open(cameraId);
		} catch (Exception e) {
			log.debug("Failed to open camera", e);
			AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);
			builder.setMessage(R.string.camera_inuse);
			builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.setCancelable(false);
			builder.show();
			return;
		}
		// The preview gets the camera before the flash and zoom setup reads its parameters.
		cameraPreview.setCamera(camera, cameraId);
		initZoomControls();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (camera != null) {
			log.debug("Releasing camera");
			// The preview is detached before the camera is released.
			cameraPreview.setCamera(null, 0);
			camera.release();
			camera = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The service is started before the link connects to it.
		ServiceStarter.startVegViserenService(this);
		vegviserenComm.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		log.debug("unregisterRoadRefReceiver()");
		// The link is null if onCreate failed before creating it.
		if (vegviserenComm != null) {
			vegviserenComm.unregisterRoadRefReceiver();
			vegviserenComm.disconnect();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera takingCamera) {
		// imageUri stays null when data is null, when processing throws, or when processImage
		// returns null; in each case the screen only resets the button and overlay.
		Uri imageUri = null;
		if (data != null) {
			log.debug("Saving image");
			try {
				Calendar calendar = Calendar.getInstance();
				imageUri = mImageService.processImage(data, mLastRoadRef, mLastPosition, mAccuracy, calendar);
				if (imageUri != null) {
					// The EXIF road reference uses the same format as the on-screen label.
					String roadRef = RoadRefFormatter.format(mLastRoadRef, roadNetAndFormat);
					mImageService.setExifData(imageUri, roadRef, calendar, mLastPosition);
				}
			} catch (IOException e) {
				log.error("Error processing image", e);
				Toast.makeText(this, R.string.error_saving_picture, Toast.LENGTH_LONG).show();
			}
		}
		// Re-enables capture and hides the overlay that onShutter showed.
		shutterButton.setEnabled(true);
		findViewById(R.id.camera_flash).setVisibility(View.GONE);

		// With auto-save on, a toast is shown and recreate runs the lifecycle again for a fresh
		// capture screen; otherwise ImageInfoActivity opens with the image URI as its data.
		boolean savePhoto = preferences.getAutoSave();

		if (imageUri != null) {
			if (savePhoto) {
				Toast t = Toast.makeText(this, R.string.photo_saved, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
				shutterButton.setEnabled(true);
				recreate();
			} else {
				// Start a new activity to show image details
				Intent imageLocation = new Intent(this, ImageInfoActivity.class);
				imageLocation.setData(imageUri);
				startActivity(imageLocation);
			}
		}
	}

	/**
	 * Only called back from takePicture, if auto-focus is enabled
	 */
	@Override
	public void onAutoFocus(boolean success, Camera takingCamera) {
		// The picture is taken whether or not focusing succeeded.
		if (success) {
			log.debug("Auto focus succeeded");
		} else {
			log.debug("Auto focus failed.  Taking picture anyway");
		}
		if (takingCamera != null) {
			takingCamera.takePicture(this, null, this);
		}
	}

	@Override
	public void onShutter() {
		log.info("Image captured");
		// The overlay stays visible until onPictureTaken hides it.
		findViewById(R.id.camera_flash).setVisibility(View.VISIBLE);
	}

	@Override
	public void receivePosition(final RoadRefParcel roadrefParcel, final PositionParcel position,
			final Float accuracy) {
		// Updates may arrive off the main thread, so the fields and the label are changed together
		// on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				mLastRoadRef = roadrefParcel;
				mLastPosition = position;
				mAccuracy = accuracy;
				Log.d("CameraActivity", "receivePosition: ");
				mRoadRefView.setText(RoadRefFormatter.format(mLastRoadRef, roadNetAndFormat));
			}
		});
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// While a capture is running, touches are consumed and ignored, so zoom and focus cannot
		// change.
		if (shutterButton.isEnabled() == false) {
			return true;
		}
		view.performClick();
		int action = event.getActionMasked();
		// With two or more pointers, a new pointer records the starting spacing and each move
		// zooms; with one pointer, lifting the finger starts a focus pass.
		if (event.getPointerCount() > 1) {
			if (action == MotionEvent.ACTION_POINTER_DOWN) {
				mDist = getFingerSpacing(event);
			} else if (action == MotionEvent.ACTION_MOVE) {
				handleZoom(event);
			}
		} else {
			if (action == MotionEvent.ACTION_UP) {
				handleFocus();
			}
		}
		return true;
	}

	private void handleZoom(MotionEvent event) {
		if (camera == null) {
			return;
		}
		Parameters params = camera.getParameters();
		if (!params.isZoomSupported()) {
			return;
		}
		// Any running focus pass is cancelled before the zoom changes.
		camera.cancelAutoFocus();
		int maxZoom = params.getMaxZoom();
		int zoom = params.getZoom();
		double newDist = getFingerSpacing(event);
		// Each move event steps by 2 in the direction of the spacing change, then clamps: at zoom
		// 29 with a maximum of 30, zooming in gives 31 and then 30; at zoom 1, zooming out gives
		// -1 and then 0.
		if (newDist > mDist) {
			// zoom in
			if (zoom < maxZoom) {
				zoom += 2;
			}
		} else if (newDist < mDist) {
			// zoom out
			if (zoom > 0) {
				zoom -= 2;
			}
		}
		// Each move is compared with the event just before it, not with the start of the gesture.
		mDist = newDist;
		zoom = zoom <= maxZoom ? zoom : maxZoom;
		zoom = zoom < 0 ? 0 : zoom;
		// Keeps the zoom buttons in step with the pinch result.
		currentZoomLevel = zoom;
		params.setZoom(zoom);
		try {
			camera.setParameters(params);
		} catch (RuntimeException e) {
			log.error("Error setting parameters for camera", e);
		}
	}

	private void handleFocus() {
		if (camera == null) {
			return;
		}
		Parameters params = camera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			// Autofocus mode is supported
			try {
				// Empty callback: the tap only triggers focusing and nothing follows.
				camera.autoFocus(new AutoFocusCallback() {
					public void onAutoFocus(boolean success, Camera camera) {
						// currently set to auto-focus on single touch
					}
				});
			} catch (RuntimeException e) {
				log.error("Auto focus failed", e);
			}
		}
	}

	private double getFingerSpacing(MotionEvent event) {
		// Straight-line distance between the first two pointers; onTouch calls this only when at
		// least two pointers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}
}
