package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Receives each barcode a tracker sees for the first time.
 */
public interface BarcodeCallback {
    void onBarcodeFound(int id, Barcode barcode);
}
