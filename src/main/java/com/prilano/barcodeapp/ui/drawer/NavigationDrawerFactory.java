package com.prilano.barcodeapp.ui.drawer;

import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;

public final class NavigationDrawerFactory {
    public static NavigationDrawerHelper create(BarcodeCaptureActivity activity, boolean withToggle) {
        return new NavigationDrawerHelper();
    }
}
