/*
 * Copies text onto the system clipboard as a plain-text clip with no label.
 */
package com.prilano.android.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public final class ClipboardHelper {
    private ClipboardHelper() {
    }

    public static void copy(CharSequence text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null text or a missing clipboard service leaves the clipboard as it was, without an
        // error.
        if (clipboard != null && text != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }
}
