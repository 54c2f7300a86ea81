package com.prilano.barcodeapp.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import viewfinder.zxing.ViewfinderView;

/**
 * Holds the SurfaceView the camera preview is drawn on, filling this view. The camera source
 * starts once a start has been asked for and the surface exists, whichever comes last.
 */
public class CameraSourcePreview extends ViewGroup {
    private SurfaceView surfaceView;
    private boolean surfaceAvailable;
    private boolean startRequested;
    private FocusableCameraSource cameraSource;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        start();
    }

    /** Puts a fresh SurfaceView in place if releaseSurface took the last one away. */
    public void start() {
        if (surfaceView != null) {
            return;
        }
        surfaceAvailable = false;
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceCallback());
        addView(surfaceView);
    }

    public void start(FocusableCameraSource source, ViewfinderView viewfinder) throws IOException {
        this.cameraSource = source;
        startRequested = true;
        startIfReady();
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable && cameraSource != null) {
            cameraSource.start(surfaceView);
            startRequested = false;
        }
    }

    public void stop() {
        startRequested = false;
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /** Stops the camera for good and releases its detector. */
    public void destroy() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    /** Takes the SurfaceView away, so its surface is given back while the screen is paused. */
    public void releaseSurface() {
        if (surfaceView != null) {
            removeView(surfaceView);
            surfaceView = null;
            surfaceAvailable = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (surfaceView != null) {
            surfaceView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
            surfaceView.layout(0, 0, r - l, b - t);
        }
    }

    private class SurfaceCallback implements SurfaceHolder.Callback {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (surfaceView == null || holder != surfaceView.getHolder()) {
                return;
            }
            surfaceAvailable = true;
            try {
                startIfReady();
            } catch (IOException e) {
                Log.e("CameraSourcePreview", "Could not start the camera source.", e);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (surfaceView != null && holder == surfaceView.getHolder()) {
                surfaceAvailable = false;
            }
        }
    }
}
