package com.prilano.android.result;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilano.core.BarcodeResult;
import com.prilano.core.parsed.BarcodeType;

public abstract class ResultActionHandler {
    public abstract BarcodeType getType();

    public Uri getUri() {
        return null;
    }

    public CharSequence getDisplayContents() {
        return "";
    }

    public int getDisplayTitle() {
        return 0;
    }

    public int getTypeIconResource() {
        return 0;
    }

    public int getButtonCount() {
        return 0;
    }

    public int getButtonIcon(int index) {
        return 0;
    }

    public int getButtonText(int index) {
        return 0;
    }

    public void handleButtonPress(int index) {
    }

    public BarcodeResult getResult() {
        return null;
    }

    public boolean isSensitive() {
        return false;
    }

    public static void handleFallback(Activity activity, Intent intent, String url) {
    }

    public static void handleLaunchFailure(Activity activity, Intent intent, String url) {
        handleFallback(activity, intent, url);
    }
}
