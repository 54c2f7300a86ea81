package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google's Mobile Vision Detector (not served by any registry): finds items in a
 * frame (detect, on any thread) and hands each frame's findings to its processor (deliver).
 */
public abstract class Detector<T> {
    private Processor<T> processor;

    /** The items found in one frame, keyed by an id that stays the same for the same item. */
    public static class Detections<T> {
        private final SparseArray<T> items;

        public Detections(SparseArray<T> items) {
            this.items = items;
        }

        public SparseArray<T> getDetectedItems() {
            return items;
        }
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public abstract Detections<T> detect(Frame frame);

    /** Gives one frame's detections, found or not, to the processor. */
    public void deliver(Detections<T> detections) {
        if (processor != null) {
            processor.receiveDetections(detections);
        }
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }
}
