package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google's Mobile Vision BarcodeDetector (not served by any registry): decodes the
 * luminance (Y) plane of each NV21 frame with zxing, finding every code in it. Each distinct code
 * (format and text) keeps one id for as long as the detector lives, so trackers follow it by value.
 * Like the real library it needs Google Play services: it is operational only when their package
 * is installed.
 */
public class BarcodeDetector extends Detector<Barcode> {
    private static final Map<BarcodeFormat, Integer> FORMATS = new EnumMap<>(BarcodeFormat.class);

    static {
        FORMATS.put(BarcodeFormat.AZTEC, Barcode.AZTEC);
        FORMATS.put(BarcodeFormat.CODABAR, Barcode.CODABAR);
        FORMATS.put(BarcodeFormat.CODE_39, Barcode.CODE_39);
        FORMATS.put(BarcodeFormat.CODE_93, Barcode.CODE_93);
        FORMATS.put(BarcodeFormat.CODE_128, Barcode.CODE_128);
        FORMATS.put(BarcodeFormat.DATA_MATRIX, Barcode.DATA_MATRIX);
        FORMATS.put(BarcodeFormat.EAN_8, Barcode.EAN_8);
        FORMATS.put(BarcodeFormat.EAN_13, Barcode.EAN_13);
        FORMATS.put(BarcodeFormat.ITF, Barcode.ITF);
        FORMATS.put(BarcodeFormat.PDF_417, Barcode.PDF417);
        FORMATS.put(BarcodeFormat.QR_CODE, Barcode.QR_CODE);
        FORMATS.put(BarcodeFormat.UPC_A, Barcode.UPC_A);
        FORMATS.put(BarcodeFormat.UPC_E, Barcode.UPC_E);
    }

    private final Context context;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final Map<String, Integer> ids = new HashMap<>();

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(context);
        }
    }

    private BarcodeDetector(Context context) {
        this.context = context;
        hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS.keySet());
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public boolean isOperational() {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public Detections<Barcode> detect(Frame frame) {
        SparseArray<Barcode> found = new SparseArray<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame.getData(), frame.getWidth(), frame.getHeight(),
                0, 0, frame.getWidth(), frame.getHeight(), false);
        Result[] results;
        try {
            results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return new Detections<>(found);
        }
        for (Result result : results) {
            int format = FORMATS.get(result.getBarcodeFormat());
            String key = format + ":" + result.getText();
            Integer id = ids.get(key);
            if (id == null) {
                id = ids.size() + 1;
                ids.put(key, id);
            }
            found.put(id, new Barcode(format, result.getText(), boundingBox(result.getResultPoints(), frame)));
        }
        return new Detections<>(found);
    }

    /**
     * The box around the result points, in the frame as turned clockwise by its rotation (one
     * quarter turn per Surface.ROTATION_* step), the way the camera screen turns it for the crop.
     */
    private static Rect boundingBox(ResultPoint[] points, Frame frame) {
        Rect box = null;
        for (ResultPoint point : points) {
            float x = point.getX(), y = point.getY();
            int height = frame.getHeight();
            int width = frame.getWidth();
            for (int turn = 0; turn < frame.getRotation(); turn++) {
                float turned = height - 1 - y;
                y = x;
                x = turned;
                int side = width;
                width = height;
                height = side;
            }
            if (box == null) {
                box = new Rect((int) x, (int) y, (int) x, (int) y);
            } else {
                box.union((int) x, (int) y);
            }
        }
        return box == null ? new Rect() : box;
    }
}
