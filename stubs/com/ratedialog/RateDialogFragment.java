package com.ratedialog;

import androidx.fragment.app.DialogFragment;

public class RateDialogFragment extends DialogFragment {
    public interface RateDialogListener {
        void onRatingSubmitted(float stars);

        void onRateLater();
    }
}
