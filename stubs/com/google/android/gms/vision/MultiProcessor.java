package com.google.android.gms.vision;

import android.util.SparseArray;

/**
 * Stand-in for Google's Mobile Vision MultiProcessor (not served by any registry): keeps one
 * tracker per detected item id. A new id gets a tracker from the factory and onNewItem; an id seen
 * again gets onUpdate; a frame without it gets onMissing, and after MAX_GAP such frames in a row
 * the tracker gets onDone and is dropped.
 */
public class MultiProcessor<T> implements Detector.Processor<T> {
    private static final int MAX_GAP = 3;

    private final Factory<T> factory;
    private final SparseArray<Tracker<T>> trackers = new SparseArray<>();
    private final SparseArray<Integer> missed = new SparseArray<>();

    public interface Factory<T> {
        Tracker<T> create(T item);
    }

    public static class Builder<T> {
        private final Factory<T> factory;

        public Builder(Factory<T> factory) {
            this.factory = factory;
        }

        public MultiProcessor<T> build() {
            return new MultiProcessor<>(factory);
        }
    }

    private MultiProcessor(Factory<T> factory) {
        this.factory = factory;
    }

    @Override
    public void receiveDetections(Detector.Detections<T> detections) {
        SparseArray<T> items = detections.getDetectedItems();
        for (int i = trackers.size() - 1; i >= 0; i--) {
            int id = trackers.keyAt(i);
            if (items.indexOfKey(id) >= 0) {
                continue;
            }
            Tracker<T> tracker = trackers.valueAt(i);
            int gap = missed.get(id, 0) + 1;
            missed.put(id, gap);
            tracker.onMissing(detections);
            if (gap >= MAX_GAP) {
                trackers.removeAt(i);
                missed.remove(id);
                tracker.onDone();
            }
        }
        for (int i = 0; i < items.size(); i++) {
            int id = items.keyAt(i);
            T item = items.valueAt(i);
            Tracker<T> tracker = trackers.get(id);
            missed.remove(id);
            if (tracker == null) {
                tracker = factory.create(item);
                trackers.put(id, tracker);
                tracker.onNewItem(id, item);
            } else {
                tracker.onUpdate(detections, item);
            }
        }
    }

    @Override
    public void release() {
        for (int i = 0; i < trackers.size(); i++) {
            trackers.valueAt(i).onDone();
        }
        trackers.clear();
        missed.clear();
    }
}
