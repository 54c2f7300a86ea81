/*
 * Factory for a Mobile Vision MultiProcessor. Each newly tracked barcode gets its own
 * BarcodeTracker, and all of them share the one callback given here.
 */
package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

public class BarcodeTrackerFactory implements MultiProcessor.Factory<Barcode> {
    private BarcodeCallback callback;
    public BarcodeTrackerFactory(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public Tracker<Barcode> create(Barcode barcode) {
        return createTracker(barcode);
    }

    public Tracker<Barcode> createTracker(Barcode barcode) {
        return new BarcodeTracker(callback);
    }
}
