package com.google.android.gms.vision;

/**
 * Stand-in for Google's Mobile Vision Frame (not served by any registry): one NV21 camera image
 * as handed to a Detector, with the display rotation (a Surface.ROTATION_* value) it is shown at.
 */
public class Frame {
    private final byte[] data;
    private final int width;
    private final int height;
    private final int rotation;

    public Frame(byte[] nv21, int width, int height, int rotation) {
        this.data = nv21;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public byte[] getData() {
        return data;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
