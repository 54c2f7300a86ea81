package com.google.android.gms.vision;

public class MultiProcessor<T> implements Detector.Processor<T> {
    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        public Builder(Factory<T> factory) {
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>();
        }
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
    }

    @Override
    public void release() {
    }
}
