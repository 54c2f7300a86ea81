/*
 * Drives the history screen through the activity. It covers listing saved scans newest first with
 * a formatted time, reopening one as a result that is marked as from history and not saved again,
 * and an empty list.
 */
package com.prilano.barcodeapp.ui;

import static com.google.zxing.BarcodeFormat.QR_CODE;
import static com.prilano.barcodeapp.ui.ResultScreenTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qrcodereaderpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Shows the history screen, runs pending main-thread work, and returns the fragment's root
     * view, which is the ListView.
     */
    static ListView showHistory(BarcodeCaptureActivity a) {
        a.showHistory();
        ScanHost.idle();
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("HistoryFragment").getView();
    }

    @Test
    public void listsScansNewestFirstAndReopensOneWithoutSaving() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        scan(a, "first", QR_CODE);
        scan(a, "second", QR_CODE);
        ListView list = showHistory(a);
        // Set by the fragment's onResume.
        assertEquals(2, a.cameraState);
        ListAdapter items = list.getAdapter();
        assertEquals(2, items.getCount());
        View newest = items.getView(0, null, list);
        assertEquals("second", text(newest, R.id.history_text));
        assertEquals("QR_CODE", text(newest, R.id.history_format));
        // A non-empty time shows that the view binder formatted the timestamp.
        assertNotEquals("", text(newest, R.id.history_time));
        // Row 1 is the older scan, "first".
        list.performItemClick(items.getView(1, null, list), 1, items.getItemId(1));
        ScanHost.idle();
        ResultFragment f = (ResultFragment) a.getSupportFragmentManager().findFragmentByTag("MainResultFragment");
        assertTrue(f.fromHistory);
        assertEquals("first", f.getResult().getText());
        assertEquals(View.GONE, f.getView().findViewById(R.id.barcode_image_view).getVisibility());
        // Reopening added nothing, while a fresh scan still adds one.
        assertEquals(2, historySize());
        scan(a, "third", QR_CODE);
        assertEquals(3, historySize());
    }

    @Test
    public void emptyHistoryShowsEmptyList() {
        assertEquals(0, showHistory(ScanHost.launch(false).get()).getAdapter().getCount());
    }
}
