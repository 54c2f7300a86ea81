package com.prilano.android.result;

import android.content.Context;

import com.prilano.core.BarcodeResult;

public final class ResultTypeResolver {
    public static ResultActionHandler resolve(Context context, BarcodeResult result) {
        return new WifiResultHandler();
    }
}
