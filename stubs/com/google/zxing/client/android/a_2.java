/*
 * Stand-in for the ZXing Android client's inactivity timer (not served by any registry): closes
 * the camera when the scanning screen has been open for five minutes without a scan.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.client.android.a.d;

public final class a_2 {
    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private d cameraManager;
    private final Runnable closeCamera = new Runnable() {
        @Override
        public void run() {
            cameraManager.b();
        }
    };

    public a_2(Activity activity) {
    }

    /** Starts the timer for this camera, replacing a running one. */
    public void a(d cameraManager) {
        a();
        this.cameraManager = cameraManager;
        handler.postDelayed(closeCamera, INACTIVITY_DELAY_MS);
    }

    /** Cancels the timer. */
    public void a() {
        handler.removeCallbacks(closeCamera);
    }
}
