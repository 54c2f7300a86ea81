package com.ratedialog;

import androidx.fragment.app.FragmentActivity;

public final class RateDialogLauncher {
    public static void show(FragmentActivity activity, String appName) {
    }
}
