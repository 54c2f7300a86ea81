/*
 * Mobile Vision tracker that reports each barcode once, when the detector first starts tracking
 * it, to the callback passed in. Later updates, missing frames and the end of tracking do nothing.
 */
package com.prilano.barcodeapp.ui;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.barcode.Barcode;

class BarcodeTracker extends Tracker<Barcode> {
    BarcodeCallback callback;

    BarcodeTracker(BarcodeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        onBarcodeFound(id, item);

    }

    public void onBarcodeFound(int id, Barcode barcode) {

        // With a null callback, detections are dropped without notice.
        if(callback != null) {
            callback.onBarcodeFound(id, barcode);
        }
    }

    @Override
    public void onUpdate(Detector.Detections<Barcode> detections, Barcode item) {

        onBarcodeUpdated(detections, item);
    }

    public void onBarcodeUpdated(Detector.Detections<Barcode> detections, Barcode barcode) {

    }

    @Override
    public void onMissing(Detector.Detections<Barcode> detections) {

    }

    @Override
    public void onDone() {

    }
}
