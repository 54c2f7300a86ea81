/*
 * Stand-in for the ZXing Android client's result-point callback (not served by any registry): the
 * view that is shown the possible result points found while decoding.
 */
package com.google.zxing.client.android;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

public interface h extends ResultPointCallback {
    @Override
    void foundPossibleResultPoint(ResultPoint point);
}
