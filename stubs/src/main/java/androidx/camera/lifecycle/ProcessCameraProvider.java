/*
 * Stand-in for CameraX (androidx.camera), which no registry here serves: a camera is a device.
 * Only the members the app calls, with CameraX's constant values. One back camera with a flash
 * unit; a capture is a plain JPEG frame of the target size that this stand-in encodes itself.
 */
package androidx.camera.lifecycle;

import android.content.Context;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;

public final class ProcessCameraProvider {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private ProcessCameraProvider() {
    }

    /** Completes on the main thread, as CameraX's own provider does. */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        SettableFuture<ProcessCameraProvider> future = SettableFuture.create();
        ContextCompat.getMainExecutor(context).execute(() -> future.set(new ProcessCameraProvider()));
        return future;
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        MutableLiveData<ZoomState> zoom = new MutableLiveData<>(zoomState(MIN_ZOOM));
        CameraInfo info = new CameraInfo() {
            @Override
            public boolean hasFlashUnit() {
                return true;
            }

            @Override
            public LiveData<ZoomState> getZoomState() {
                return zoom;
            }
        };
        CameraControl control = ratio -> zoom.setValue(zoomState(Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, ratio))));
        return new Camera() {
            @Override
            public CameraInfo getCameraInfo() {
                return info;
            }

            @Override
            public CameraControl getCameraControl() {
                return control;
            }
        };
    }

    private static ZoomState zoomState(float ratio) {
        return new ZoomState() {
            @Override
            public float getZoomRatio() {
                return ratio;
            }

            @Override
            public float getMinZoomRatio() {
                return MIN_ZOOM;
            }

            @Override
            public float getMaxZoomRatio() {
                return MAX_ZOOM;
            }
        };
    }
}
