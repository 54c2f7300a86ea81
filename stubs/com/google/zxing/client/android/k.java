/*
 * Stand-in for the ZXing Android client's capture host (not served by any registry): what the
 * decode handler needs from the screen that shows the camera.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.a.d;

public interface k {
    /** The view that receives possible result points. */
    h a();

    /** A frame was decoded: its result, the frame as a bitmap and the bitmap's scale. */
    void a(Result result, Bitmap barcode, float scaleFactor);

    /** The decode handler. */
    Handler b();

    /** The camera manager. */
    d c();

    /** Redraws the viewfinder. */
    void d();

    Activity e();
}
