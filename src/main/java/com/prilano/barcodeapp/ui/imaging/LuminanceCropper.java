package com.prilano.barcodeapp.ui.imaging;

public class LuminanceCropper {
    public LuminanceCropper(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverse) {
    }

    public int[] getPixels() {
        return new int[0];
    }

    public int getWidth() {
        return 0;
    }

    public int getHeight() {
        return 0;
    }
}
