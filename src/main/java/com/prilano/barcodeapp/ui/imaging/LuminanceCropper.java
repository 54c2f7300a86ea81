package com.prilano.barcodeapp.ui.imaging;

import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Cuts a rectangle out of the luminance (Y) plane of an NV21 frame and gives it as grey ARGB
 * pixels, for the code picture on the result screen.
 */
public class LuminanceCropper {
    private final PlanarYUVLuminanceSource source;

    public LuminanceCropper(byte[] yuv, int dataWidth, int dataHeight, int left, int top, int width, int height, boolean reverse) {
        source = new PlanarYUVLuminanceSource(yuv, dataWidth, dataHeight, left, top, width, height, reverse);
    }

    public int[] getPixels() {
        byte[] luminance = source.getMatrix();
        int[] pixels = new int[luminance.length];
        for (int i = 0; i < luminance.length; i++) {
            pixels[i] = 0xFF000000 | (luminance[i] & 0xFF) * 0x010101;
        }
        return pixels;
    }

    public int getWidth() {
        return source.getWidth();
    }

    public int getHeight() {
        return source.getHeight();
    }
}
