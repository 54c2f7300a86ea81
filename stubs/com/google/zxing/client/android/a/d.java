/*
 * Stand-in for the ZXing Android client's camera manager (not served by any registry): opens the
 * back camera on the preview surface with a preview size near the screen's, turns the torch on and
 * off, starts and stops the preview, hands single preview frames to a handler, and maps the
 * camera's -1000..1000 area space onto a view that the preview fills.
 */
package com.google.zxing.client.android.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public final class d {
    /** The camera's orientation in degrees, from its Camera.CameraInfo. */
    public int a;

    private final Context context;
    private final Activity activity;
    private Camera camera;
    private Point previewSize;
    private int displayOrientation;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;

    /** Hands the next frame to the handler of the last request, once. */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera frameCamera) {
            Handler handler = previewHandler;
            if (handler != null) {
                previewHandler = null;
                handler.obtainMessage(previewMessage, previewSize.x, previewSize.y, data).sendToTarget();
            }
        }
    };

    public d(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /** Whether the camera is open. */
    public boolean a() {
        return camera != null;
    }

    /** Opens the back camera and shows its preview on the holder's surface. */
    public void a(SurfaceHolder holder) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
            }
        }
        if (id < 0) {
            throw new IOException("No back-facing camera");
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            throw new IOException("Camera.open(" + id + ") failed", e);
        }
        if (camera == null) {
            throw new IOException("Camera.open(" + id + ") gave no camera");
        }
        a = info.orientation;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        displayOrientation = (a - rotation + 360) % 360;
        camera.setDisplayOrientation(displayOrientation);

        // The supported preview size whose pixel count is nearest the screen's.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        long screenArea = (long) metrics.widthPixels * metrics.heightPixels;
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = parameters.getPreviewSize();
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (Math.abs((long) size.width * size.height - screenArea) < Math.abs((long) best.width * best.height - screenArea)) {
                best = size;
            }
        }
        parameters.setPreviewSize(best.width, best.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        previewSize = new Point(best.width, best.height);
        camera.setPreviewDisplay(holder);
    }

    /** Turns the torch on or off, when the camera has one. */
    public void a(boolean torch) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        String mode = torch ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** Stops the preview and closes the camera. */
    public void b() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    /** The preview frame's size in the camera's orientation, once the camera was opened. */
    public Point getPreviewSize() {
        return previewSize;
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    /**
     * Sends the next preview frame to the handler as a message with the given what, the frame's
     * width and height in arg1 and arg2 and its NV21 bytes in obj.
     */
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Maps the camera's area space (-1000..1000 on both axes, in the sensor's orientation) onto a
     * view of the given size that shows the whole preview.
     */
    public Matrix cameraToView(int width, int height) {
        Matrix matrix = new Matrix();
        matrix.setRotate(displayOrientation);
        matrix.postScale(width / 2000f, height / 2000f);
        matrix.postTranslate(width / 2f, height / 2f);
        return matrix;
    }
}
