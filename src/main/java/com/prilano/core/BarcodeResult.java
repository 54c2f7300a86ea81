/*
 * All fields are final except timestamp, which setTimestamp can replace after construction.
 */
package com.prilano.core;

import com.prilano.barcode.AppBarcodeFormat;

/**
 * One scan: its text, raw bytes (may be null), format and the time it was made.
 */
public class BarcodeResult {
    private final String text;
    private final byte[] rawBytes;
    private final AppBarcodeFormat format;
    private long timestamp;

    public BarcodeResult(String text, byte[] rawBytes, AppBarcodeFormat format) {
        // Stamps the result with the current time in epoch milliseconds.
        this(text, rawBytes, format, System.currentTimeMillis());
    }

    /**
     * Keeps a given time, as when a saved scan is rebuilt from the history table.
     */
    public BarcodeResult(String text, byte[] rawBytes, AppBarcodeFormat format, long timestamp) {
        this.text = text;
        this.rawBytes = rawBytes;
        this.format = format;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public byte[] getRawBytes() {
        // Returns the stored array itself, or null when none was given.
        return rawBytes;
    }

    public AppBarcodeFormat getFormat() {
        return format;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
