package com.google.android.gms.vision;

public abstract class Detector<T> {
    public static class Detections<T> {
    }

    public interface Processor<T> {
        void receiveDetections(Detections<T> detections);

        void release();
    }

    public void setProcessor(Processor<T> processor) {
    }

    public boolean isOperational() {
        return false;
    }

    public void release() {
    }
}
