package com.google.zxing.client.android;

import android.app.Activity;

import com.google.zxing.client.android.a.d;

public final class a_2 {
    public a_2(Activity activity) {
    }

    public void a(d cameraManager) {
    }

    public void a() {
    }
}
