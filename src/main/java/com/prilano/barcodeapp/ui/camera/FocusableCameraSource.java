package com.prilano.barcodeapp.ui.camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.Detector;

import java.nio.ByteBuffer;

public class FocusableCameraSource {
    public ByteBuffer frameBuffer;
    public Activity activity;
    public TouchFocusHandler touchFocusHandler;

    public class TouchFocusHandler {
        public boolean handleTouch(MotionEvent event) {
            return false;
        }
    }

    public static class FocusableCameraSourceBuilder {
        public FocusableCameraSourceBuilder(Context context, Detector<?> detector) {
        }

        public FocusableCameraSourceBuilder setPreferences(SharedPreferences preferences) {
            return this;
        }

        public FocusableCameraSourceBuilder setRequestedFps(float fps) {
            return this;
        }

        public FocusableCameraSourceBuilder setFlashMode(String mode) {
            return this;
        }

        public FocusableCameraSource build() {
            return new FocusableCameraSource();
        }
    }

    public int getRotation() {
        return 0;
    }

    public Size getPreviewSize() {
        return new Size(0, 0);
    }

    public void setTorch(boolean on) {
    }

    public void setZoom(float scale) {
    }

    public void release() {
    }
}
