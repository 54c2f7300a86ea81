/*
 * Helpers that run the app under Robolectric as a device would. Launching registers a back-facing
 * camera, can install a package named like Play services, starts the activity from its launcher
 * intent, drains the looper, and then raises surface callbacks, which Robolectric never does on
 * its own. camera finds the Camera the shown camera screen opened by walking its fields with
 * reflection. frame draws a barcode into an NV21 buffer; showFrame passes that buffer to the
 * camera's preview callback, and scan repeats it until the result screen appears.
 */
package com.prilano.barcodeapp.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Does the host's part for the tests and the launcher: Android starts the app through its
 * launcher intent, Robolectric's camera is the device, and a barcode drawn with zxing's writers
 * is what the camera sees.
 */
public final class ScanHost {
    /**
     * Only static helpers; no instances.
     */
    private ScanHost() {
    }

    /** Starts the app as the launcher does, with the camera permission granted. */
    public static ActivityController<BarcodeCaptureActivity> launch(boolean googlePlayServices) {
        // Granted before launch so the activity finds the permission while it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return launchWithoutPermission(googlePlayServices);
    }

    public static ActivityController<BarcodeCaptureActivity> launchWithoutPermission(boolean googlePlayServices) {
        Context context = RuntimeEnvironment.getApplication();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 is registered as back-facing with a sensor orientation of 90 degrees.
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        // A package with this name installed makes the activity use its Google camera screen;
        // without it, the ZXing screen is used, as VisionCameraTest checks.
        if (googlePlayServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            shadowOf(context.getPackageManager()).installPackage(gms);
        }
        // The manifest's launcher intent, so the activity starts with the same intent the home
        // screen would send.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<BarcodeCaptureActivity> controller =
                Robolectric.buildActivity(BarcodeCaptureActivity.class, launcher).setup();
        // Lets the fragment transactions commit so the camera screen's views exist before surfaces
        // are raised.
        idle();
        // Camera screens wait for their surface; raising the callbacks here is what lets them open
        // the camera.
        createSurfaces(controller.get().getWindow().getDecorView());
        idle();
        return controller;
    }

    public static void idle() {
        // Runs every task queued on the main looper that is due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tells every SurfaceView's callbacks that its surface now exists, as the window would. */
    public static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = (ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) view).getHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks does not disturb
            // the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                // Reports format 0 and a portrait size of 1080 by 1920.
                callback.surfaceChanged(holder, 0, 1080, 1920);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    /** The camera that the shown camera screen opened, found through its fields. */
    public static Camera camera(BarcodeCaptureActivity activity) {
        // Uses the Google camera screen when it is set and the ZXing one otherwise.
        return camera(activity.googleCamera != null ? activity.googleCamera : activity.zxingCamera);
    }

    public static Camera camera(Fragment screen) {
        // Depth 3 searches the screen's own fields, the fields of objects it holds and one level
        // below that; depth 0 stops the search.
        return find(screen, 3);
    }

    private static Camera find(Object owner, int depth) {
        if (owner == null || depth == 0) {
            return null;
        }
        // Walks up the class chain and stops at framework classes, whose names start with
        // "android".
        for (Class<?> type = owner.getClass(); type != null && !type.getName().startsWith("android"); type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                // Static and primitive fields can never hold the screen's camera.
                if (field.getType().isPrimitive() || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    if (value instanceof Camera) {
                        return (Camera) value;
                    }
                    // Descends only into app objects. Views, contexts, fragments and java or
                    // android classes are skipped, which keeps the search small.
                    if (value != null && !(value instanceof View) && !(value instanceof Context) && !(value instanceof Fragment)
                            && !value.getClass().getName().startsWith("java") && !value.getClass().getName().startsWith("android")) {
                        Camera camera = find(value, depth - 1);
                        if (camera != null) {
                            return camera;
                        }
                    }
                } catch (ReflectiveOperationException | RuntimeException ignored) {
                }
            }
        }
        return null;
    }

    /** An NV21 frame of the given size showing the code drawn black on white in its middle. */
    public static byte[] frame(String text, BarcodeFormat format, int width, int height) {
        // NV21 is a full luma plane followed by interleaved chroma at a quarter of the pixels
        // each, 1.5 bytes per pixel in all. For 640 by 480 that is 307200 plus 153600, or 460800
        // bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        // Luma 235 is video-range white.
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 235);
        // Chroma 128 is neutral, so the frame has no colour.
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
        boolean square = format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX || format == BarcodeFormat.AZTEC;
        // QR, Data Matrix and Aztec get a square half the shorter side; other formats get two
        // thirds of the width and a quarter of the height. For 640 by 480, a QR code is 240 by 240
        // and CODE_128 is 426 by 120.
        int codeWidth = square ? Math.min(width, height) / 2 : width * 2 / 3;
        int codeHeight = square ? codeWidth : height / 4;
        BitMatrix matrix;
        try {
            // Asks for a four-module quiet zone. The writer may return a matrix larger than
            // requested, which is why its own size is used below.
            matrix = new MultiFormatWriter().encode(text, format, codeWidth, codeHeight,
                    Collections.singletonMap(EncodeHintType.MARGIN, 4));
        } catch (WriterException e) {
            // An unencodable text or format is turned into an unchecked exception, so tests need
            // not catch it.
            throw new IllegalArgumentException(e);
        }
        // Centres the matrix. If it is wider or taller than the frame, the offsets turn negative
        // and the bounds check clips it.
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y) && left + x >= 0 && left + x < width && top + y >= 0 && top + y < height) {
                    // Dark modules get luma 16, video-range black.
                    nv21[(top + y) * width + left + x] = 16;
                }
            }
        }
        return nv21;
    }

    /**
     * Shows the code to the camera, a frame at a time, until the result screen is up or about
     * ten seconds have passed; returns the result screen or null.
     */
    public static ResultFragment scan(BarcodeCaptureActivity activity, String text, BarcodeFormat format) {
        // Wall-clock limit, since decoding can finish on other threads between frames.
        long wallEnd = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < wallEnd) {
            showFrame(activity, text, format);
            idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentByTag("MainResultFragment");
            // The fragment must also be added, not just found by its tag.
            if (shown instanceof ResultFragment && shown.isAdded()) {
                return (ResultFragment) shown;
            }
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up with null.
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /** Hands the camera's preview callback one frame showing the code. */
    public static void showFrame(BarcodeCaptureActivity activity, String text, BarcodeFormat format) {
        Camera camera = camera(activity);
        if (camera == null) {
            throw new IllegalStateException("no camera is open");
        }
        // The frame is drawn at the camera's current preview size, so the callback's buffer
        // matches what it expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Runs the camera's preview callback with the drawn bytes, as a real preview frame would.
        shadowOf(camera).invokePreviewCallback(frame(text, format, size.width, size.height));
    }
}
