package com.prilano.barcodeapp.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

import viewfinder.zxing.ViewfinderView;

public class CameraSourcePreview extends ViewGroup {
    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
    }

    public void start(FocusableCameraSource source, ViewfinderView viewfinder) throws IOException {
    }

    public void stop() {
    }

    public void destroy() {
    }

    public SurfaceView getSurfaceView() {
        return null;
    }

    public void releaseSurface() {
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
