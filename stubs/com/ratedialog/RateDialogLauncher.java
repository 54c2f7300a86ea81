/*
 * Stand-in for the rate-dialog library's launcher (not served by any registry): shows the dialog
 * that asks the user to rate the app, over the given activity.
 */
package com.ratedialog;

import androidx.fragment.app.FragmentActivity;

public final class RateDialogLauncher {
    private RateDialogLauncher() {
    }

    public static void show(FragmentActivity activity, String appName) {
        RateDialogFragment.newInstance(appName).show(activity.getSupportFragmentManager(), RateDialogFragment.TAG);
    }
}
