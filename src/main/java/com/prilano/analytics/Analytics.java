package com.prilano.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the app's analytics service, which cannot be reached here: every screen, event
 * and error is written to the Android log under the tag "Analytics" instead of being sent.
 */
public final class Analytics {
    private static final String TAG = "Analytics";
    private static final Analytics INSTANCE = new Analytics();

    private Analytics() {
    }

    public static Analytics getInstance() {
        return INSTANCE;
    }

    public void start(Context context) {
        Log.i(TAG, "start " + context.getPackageName());
    }

    public void trackScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen);
    }

    public void trackEvent(Context context, String category, String action) {
        Log.i(TAG, "event " + category + " " + action);
    }

    public void logEvent(Context context, String name, String value) {
        Log.i(TAG, "log " + name + " " + value);
    }

    public void trackError(Context context, String message, Throwable error) {
        Log.e(TAG, "error " + message, error);
    }
}
