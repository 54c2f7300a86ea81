/*
 * Stand-in for the ZXing Android client's finish listener (not served by any registry): a dialog
 * click and cancel listener that closes the activity, used by the camera-error dialog.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.DialogInterface;

public final class g implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private final Activity activity;

    public g(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
