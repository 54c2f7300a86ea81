package camera.focus;

import android.app.Activity;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.zxing.client.android.a.d;

import java.util.Collections;
import java.util.List;

/**
 * Focuses the camera on a tapped point of its preview: the point is mapped into the camera's
 * -1000..1000 area space, a small square around it becomes the focus and metering area, and an
 * auto focus is started.
 */
public class TapToFocus {
    private static final int AREA_HALF_SIDE = 100;

    private final SurfaceView surfaceView;
    private final d cameraManager;

    public TapToFocus(SurfaceView surfaceView, d cameraManager, Activity activity) {
        this.surfaceView = surfaceView;
        this.cameraManager = cameraManager;
    }

    public boolean onTouchEvent(MotionEvent event) {
        Camera camera = cameraManager.getCamera();
        if (event.getActionMasked() != MotionEvent.ACTION_UP || camera == null) {
            return false;
        }
        Matrix viewToCamera = new Matrix();
        cameraManager.cameraToView(surfaceView.getWidth(), surfaceView.getHeight()).invert(viewToCamera);
        float[] point = {event.getX(), event.getY()};
        viewToCamera.mapPoints(point);
        int x = clamp(Math.round(point[0]));
        int y = clamp(Math.round(point[1]));
        List<Camera.Area> areas = Collections.singletonList(
                new Camera.Area(new Rect(x - AREA_HALF_SIDE, y - AREA_HALF_SIDE, x + AREA_HALF_SIDE, y + AREA_HALF_SIDE), 1000));

        Camera.Parameters parameters = camera.getParameters();
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
        camera.cancelAutoFocus();
        // A camera without auto focus answers at once.
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera focusedCamera) {
            }
        });
        return true;
    }

    /** Keeps the area's centre far enough inside -1000..1000 for the whole square to fit. */
    private static int clamp(int value) {
        return Math.max(-1000 + AREA_HALF_SIDE, Math.min(1000 - AREA_HALF_SIDE, value));
    }
}
