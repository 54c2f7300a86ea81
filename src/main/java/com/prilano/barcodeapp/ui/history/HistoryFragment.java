package com.prilano.barcodeapp.ui.history;

import androidx.fragment.app.Fragment;

public class HistoryFragment extends Fragment {
    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }
}
