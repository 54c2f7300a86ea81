package com.prilano.core.parsed;

/**
 * The kinds of content a scan holds, as zxing's ResultParser tells them apart.
 */
public enum BarcodeType {
    ADDRESSBOOK,
    EMAIL_ADDRESS,
    PRODUCT,
    URI,
    TEXT,
    GEO,
    TEL,
    SMS,
    CALENDAR,
    WIFI,
    ISBN,
    VIN
}
