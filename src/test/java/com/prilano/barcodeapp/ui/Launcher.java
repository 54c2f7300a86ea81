/*
 * Runs as a Robolectric test only to print. It launches the activity, feeds one scan through
 * ScanHost, then reads the result fragment's text views and visible action buttons.
 */
package com.prilano.barcodeapp.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.qrcodereaderpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android does, through its launcher intent, shows the camera the code given
 * with -Dscan.text, -Dscan.format and -Dscan.gms (Google Play services on the device or not), and
 * prints what the screen then shows. It asserts nothing: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        // Each property has a default, so a bare run scans a QR code of an example URL with Play
        // services present.
        String text = System.getProperty("scan.text", "https://example.org");
        BarcodeFormat format = BarcodeFormat.valueOf(System.getProperty("scan.format", "QR_CODE"));
        boolean gms = Boolean.parseBoolean(System.getProperty("scan.gms", "true"));
        BarcodeCaptureActivity activity = ScanHost.launch(gms).get();
        // googleCamera stays null when the ZXing camera is used.
        System.out.println("Camera: " + (activity.googleCamera != null ? "Google Vision" : "ZXing"));
        ResultFragment result = ScanHost.scan(activity, text, format);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        // A null fragment means the scan showed no result screen, so only the title is printed.
        if (result == null) {
            System.out.println("No result was shown.");
            return;
        }
        View root = result.getView();
        System.out.println("Format: " + text(root, R.id.format_text_view));
        System.out.println("Type: " + text(root, R.id.type_text_view) + " " + text(root, R.id.history_type_text_view));
        System.out.println("Time: " + text(root, R.id.time_text_view));
        System.out.println("Contents: " + text(root, R.id.contents_text_view));
        System.out.println("Supplement: " + text(root, R.id.contents_supplement_text_view));
        StringBuilder buttons = new StringBuilder();
        for (int row : new int[] {R.id.row1, R.id.row2}) {
            ViewGroup group = root.findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                View button = group.getChildAt(i);
                // A button counts only if both its row and itself are visible, so a hidden row
                // hides all of its buttons.
                if (group.getVisibility() == View.VISIBLE && button.getVisibility() == View.VISIBLE) {
                    // Each button's caption is its child view with id label.
                    buttons.append('[').append(((TextView) button.findViewById(R.id.label)).getText()).append("] ");
                }
            }
        }
        System.out.println("Buttons: " + buttons);
    }

    /**
     * Expects the id to name a TextView under root; a missing view makes getText throw a
     * NullPointerException.
     */
    private static CharSequence text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText();
    }
}
