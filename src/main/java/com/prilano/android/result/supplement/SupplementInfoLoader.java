package com.prilano.android.result.supplement;

import android.content.Context;
import android.widget.TextView;

import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.core.BarcodeResult;

public final class SupplementInfoLoader {
    public interface Callback {
        void onInfo(String info, int type);
    }

    public static void load(TextView textView, BarcodeResult result, HistoryProvider history, Context context, Callback callback) {
    }
}
