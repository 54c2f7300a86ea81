package com.google.android.gms.vision;

/**
 * Stand-in for Google's Mobile Vision Tracker (not served by any registry): follows one item
 * through the frames; MultiProcessor calls these hooks, which do nothing unless overridden.
 */
public class Tracker<T> {
    public void onNewItem(int id, T item) {
    }

    public void onUpdate(Detector.Detections<T> detections, T item) {
    }

    public void onMissing(Detector.Detections<T> detections) {
    }

    public void onDone() {
    }
}
