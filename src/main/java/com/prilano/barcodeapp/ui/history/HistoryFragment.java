/*
 * Opens a history cursor through HistoryProvider each time the view is made, binds three columns
 * as plain text and the timestamp through a date formatter, and turns a tapped row back into a
 * BarcodeResult for the activity. The cursor lasts as long as the view: onCreateView opens it and
 * onDestroyView closes it through the adapter.
 */
package com.prilano.barcodeapp.ui.history;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.camera.CameraStateListener;
import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.barcode.AppBarcodeFormat;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.core.BarcodeResult;
import com.qrcodereaderpro.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * The saved scans, newest first. A tap shows that scan's result again, marked as from history so
 * it is not saved twice. While shown it marks camera state 2 on the activity.
 */
public class HistoryFragment extends Fragment {
    /**
     * Kept so onDestroyView can reach the cursor that onCreateView opened.
     */
    private SimpleCursorAdapter adapter;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an action bar the list still shows, just without the history title and
        // background.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.actionbar_std_background));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.history_title);
        }
        ListView list = (ListView) inflater.inflate(R.layout.fragment_history, container, false);
        // Medium date and short time in the configuration's locale, made once per view and
        // captured by the binder below.
        final DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getResources().getConfiguration().locale);
        // The four column names pair with the four view ids by position; flags 0 means the adapter
        // itself neither requeries nor observes content changes.
        adapter = new SimpleCursorAdapter(getActivity(), R.layout.history_row, new HistoryProvider(getActivity()).getHistoryItems(),
                new String[]{"text", "details", "format", "timestamp"},
                new int[]{R.id.history_text, R.id.history_details, R.id.history_format, R.id.history_time}, 0);
        adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            @Override
            public boolean setViewValue(View view, Cursor cursor, int column) {
                // Returning false leaves every other column to the adapter's default text binding.
                if (view.getId() != R.id.history_time) {
                    return false;
                }
                ((TextView) view).setText(formatter.format(new Date(cursor.getLong(column))));
                return true;
            }
        });
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is its cursor moved to the tapped row, so the column reads
                // below come from that row.
                Cursor item = (Cursor) parent.getItemAtPosition(position);
                // History keeps no raw bytes, so null is passed. The four-argument constructor
                // keeps the saved time, and valueOf throws if the stored format is not an
                // AppBarcodeFormat constant name.
                BarcodeResult result = new BarcodeResult(item.getString(item.getColumnIndexOrThrow("text")), null,
                        AppBarcodeFormat.valueOf(item.getString(item.getColumnIndexOrThrow("format"))),
                        item.getLong(item.getColumnIndexOrThrow("timestamp")));
                ((BarcodeCaptureActivity) getActivity()).showMainResult(result);
            }
        });
        return list;
    }

    @Override
    public void onResume() {
        // The activity must implement CameraStateListener or this cast fails; the drawer maps
        // state 2 to its History entry.
        super.onResume();
        ((CameraStateListener) getActivity()).setCameraActive(true, 2);
    }

    @Override
    public void onDestroyView() {
        // Closes the cursor.
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
