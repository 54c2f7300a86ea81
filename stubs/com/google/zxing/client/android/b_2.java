/*
 * Stand-in for the ZXing Android client's capture handler (not served by any registry): starts the
 * preview, decodes preview frames with zxing core on a thread of its own, asks for the next frame
 * after a failed decode, and hands a decoded result with the frame as a bitmap to the screen on
 * the main thread.
 */
package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.a.d;
import com.google.zxing.common.HybridBinarizer;
import com.qrcodereaderpro.R;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class b_2 extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_FAILED = 2;
    private static final String BARCODE_BITMAP = "barcode_bitmap";
    private static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";

    private final k host;
    private final d cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("DecodeThread");
    private final Handler decoder;
    /** False once a code was decoded or the handler was stopped: no more frames are asked for. */
    private boolean scanning = true;

    public b_2(k host, Collection<BarcodeFormat> formats, Map<DecodeHintType, ?> hints, String characterSet, d cameraManager) {
        super(Looper.getMainLooper());
        this.host = host;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> decodeHints = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            decodeHints.putAll(hints);
        }
        // Without formats the reader tries every format it knows.
        if (formats != null && !formats.isEmpty()) {
            decodeHints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (characterSet != null) {
            decodeHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        decodeHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, host.a());
        reader.setHints(decodeHints);

        decodeThread.start();
        decoder = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == DECODE) {
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                }
            }
        };
        cameraManager.startPreview();
        cameraManager.requestPreviewFrame(decoder, DECODE);
        host.d();
    }

    /** Runs on the decode thread: decodes the whole frame's luminance. */
    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            result = null;
        } finally {
            reader.reset();
        }
        if (result == null) {
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        int thumbnailWidth = source.getThumbnailWidth();
        int thumbnailHeight = source.getThumbnailHeight();
        // Mutable, so the screen can draw the result points on it.
        Bitmap bitmap = Bitmap.createBitmap(thumbnailWidth, thumbnailHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(source.renderThumbnail(), 0, thumbnailWidth, 0, 0, thumbnailWidth, thumbnailHeight);
        Bundle bundle = new Bundle();
        bundle.putParcelable(BARCODE_BITMAP, bitmap);
        bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbnailWidth / width);
        Message message = obtainMessage(R.id.zxing_decode_succeeded, result);
        message.setData(bundle);
        message.sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.zxing_decode_succeeded) {
            scanning = false;
            Bundle bundle = message.peekData();
            Bitmap bitmap = null;
            float scaleFactor = 1.0f;
            if (bundle != null) {
                bitmap = bundle.getParcelable(BARCODE_BITMAP);
                scaleFactor = bundle.getFloat(BARCODE_SCALED_FACTOR);
            }
            host.a((Result) message.obj, bitmap, scaleFactor);
        } else if (message.what == DECODE_FAILED && scanning) {
            cameraManager.requestPreviewFrame(decoder, DECODE);
        }
    }

    /** Stops decoding: quits the decode thread, stops the preview and drops pending messages. */
    public void a() {
        scanning = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeCallbacksAndMessages(null);
    }
}
