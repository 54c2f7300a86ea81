package com.prilano.android.history.provider;

import android.app.Activity;
import android.content.Context;

import com.prilano.android.result.ResultActionHandler;
import com.prilano.core.BarcodeResult;

public class HistoryProvider {
    public HistoryProvider(Context context) {
    }

    public void prepare() {
    }

    public void addHistoryItem(Activity activity, BarcodeResult result, ResultActionHandler handler) {
    }

    public void save(Activity activity, BarcodeResult result, ResultActionHandler handler) {
    }

    public void commit() {
    }
}
