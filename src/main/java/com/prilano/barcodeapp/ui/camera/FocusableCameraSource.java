package com.prilano.barcodeapp.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

/**
 * Runs the back camera's preview on a surface and hands its frames to a detector. Frames are
 * decoded one at a time on a thread of their own (frames arriving meanwhile are dropped); each
 * frame's detections then go to the detector's processor on the main thread, with that frame
 * kept in frameBuffer.
 */
public class FocusableCameraSource {
    private static final int PREFERRED_WIDTH = 1024;
    private static final int PREFERRED_HEIGHT = 768;
    /** Half the side of the focus area around a tap, in the camera's -1000..1000 area space. */
    private static final int FOCUS_RADIUS = 100;

    /** The frame whose detections are being delivered; its array is the NV21 frame. */
    public ByteBuffer frameBuffer;
    /** The activity showing the preview; its display rotation is the frames' rotation. */
    public Activity activity;
    /** Null when touch-to-focus was off when the source was built. */
    public TouchFocusHandler touchFocusHandler;

    private Detector<?> detector;
    private float requestedFps;
    private String flashMode;

    private Camera camera;
    private SurfaceView surfaceView;
    private Size previewSize;
    private int displayOrientation;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean decoding;

    /** Tap to focus: focuses and meters on the area around the point touched. */
    public class TouchFocusHandler {
        public boolean handleTouch(MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN || camera == null) {
                return false;
            }
            // The point in -1000..1000 across the preview as shown, turned back by the display
            // orientation into the camera's own coordinates.
            float x = event.getX() / surfaceView.getWidth() * 2000 - 1000;
            float y = event.getY() / surfaceView.getHeight() * 2000 - 1000;
            for (int turn = 0; turn < displayOrientation / 90; turn++) {
                float turned = y;
                y = -x;
                x = turned;
            }
            int limit = 1000 - FOCUS_RADIUS;
            int centerX = Math.max(-limit, Math.min(limit, Math.round(x)));
            int centerY = Math.max(-limit, Math.min(limit, Math.round(y)));
            List<Camera.Area> areas = Collections.singletonList(new Camera.Area(new Rect(centerX - FOCUS_RADIUS,
                    centerY - FOCUS_RADIUS, centerX + FOCUS_RADIUS, centerY + FOCUS_RADIUS), 1000));
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            parameters.setFocusAreas(areas);
            parameters.setMeteringAreas(areas);
            camera.setParameters(parameters);
            camera.cancelAutoFocus();
            camera.autoFocus(null);
            return true;
        }
    }

    public static class FocusableCameraSourceBuilder {
        private final FocusableCameraSource source = new FocusableCameraSource();
        private SharedPreferences preferences;

        public FocusableCameraSourceBuilder(Context context, Detector<?> detector) {
            source.detector = detector;
        }

        public FocusableCameraSourceBuilder setPreferences(SharedPreferences preferences) {
            this.preferences = preferences;
            return this;
        }

        public FocusableCameraSourceBuilder setRequestedFps(float fps) {
            source.requestedFps = fps;
            return this;
        }

        public FocusableCameraSourceBuilder setFlashMode(String mode) {
            source.flashMode = mode;
            return this;
        }

        public FocusableCameraSource build() {
            if (preferences == null || preferences.getBoolean("g_preferences_touch_to_focus", true)) {
                source.touchFocusHandler = source.new TouchFocusHandler();
            }
            return source;
        }
    }

    /** Opens the back camera and starts its preview on the view's surface. */
    public void start(SurfaceView view) throws IOException {
        surfaceView = view;
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = id;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        previewSize = new Size(best.width, best.height);
        int[] bestRange = null;
        int fps = (int) (requestedFps * 1000);
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            if (bestRange == null || Math.abs(range[0] - fps) + Math.abs(range[1] - fps)
                    < Math.abs(bestRange[0] - fps) + Math.abs(bestRange[1] - fps)) {
                bestRange = range;
            }
        }
        if (bestRange != null) {
            parameters.setPreviewFpsRange(bestRange[0], bestRange[1]);
        }
        parameters.setPreviewFormat(ImageFormat.NV21);
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        if (flashMode != null) {
            parameters.setFlashMode(flashMode);
        }
        camera.setParameters(parameters);

        displayOrientation = (info.orientation - getRotation() * 90 + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);

        decodeThread = new HandlerThread("FrameDecoder");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        decoding = false;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(final byte[] data, Camera camera) {
                if (decoding) {
                    return;
                }
                decoding = true;
                final Frame frame = new Frame(data, previewSize.getWidth(), previewSize.getHeight(), getRotation());
                decodeHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        decode(detector, frame);
                    }
                });
            }
        });
        camera.setPreviewDisplay(view.getHolder());
        camera.startPreview();
    }

    private static int distance(Camera.Size size) {
        return Math.abs(size.width - PREFERRED_WIDTH) + Math.abs(size.height - PREFERRED_HEIGHT);
    }

    /** Runs on the decode thread; the detections go to the processor on the main thread. */
    private <T> void decode(final Detector<T> detector, final Frame frame) {
        final Detector.Detections<T> detections = detector.detect(frame);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                decoding = false;
                // Frames still in flight when the camera stopped are dropped.
                if (camera != null) {
                    frameBuffer = ByteBuffer.wrap(frame.getData());
                    detector.deliver(detections);
                }
            }
        });
    }

    /** Stops the preview and closes the camera; start opens it again. */
    public void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
            decodeHandler = null;
        }
    }

    public int getRotation() {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** Turns the torch on or off now, and again whenever the camera restarts. */
    public void setTorch(boolean on) {
        flashMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /** Multiplies the zoom ratio by a pinch's scale, to the nearest step the camera has below it. */
    public void setZoom(float scale) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        List<Integer> ratios = parameters.getZoomRatios();
        float wanted = ratios.get(parameters.getZoom()) * scale;
        int zoom = 0;
        while (zoom < parameters.getMaxZoom() && ratios.get(zoom + 1) <= wanted) {
            zoom++;
        }
        parameters.setZoom(zoom);
        camera.setParameters(parameters);
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }
}
