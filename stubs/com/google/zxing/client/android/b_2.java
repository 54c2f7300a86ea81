package com.google.zxing.client.android;

import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.client.android.a.d;

import java.util.Collection;
import java.util.Map;

public final class b_2 extends Handler {
    public b_2(k host, Collection<BarcodeFormat> formats, Map<DecodeHintType, ?> hints, String characterSet, d cameraManager) {
    }

    public void a() {
    }
}
