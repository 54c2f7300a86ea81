/*
 * Stand-in for the rate-dialog library's dialog (not served by any registry): a star rating with a
 * "Rate" and a "Later" button, each reported to the host activity through RateDialogListener.
 */
package com.ratedialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.qrcodereaderpro.R;

public class RateDialogFragment extends DialogFragment {
    static final String TAG = "RateDialogFragment";

    /**
     * Implemented by the host activity; a host without it gets no callbacks.
     */
    public interface RateDialogListener {
        void onRatingSubmitted(float stars);

        void onRateLater();
    }

    static RateDialogFragment newInstance(String appName) {
        RateDialogFragment fragment = new RateDialogFragment();
        Bundle args = new Bundle();
        args.putString("appName", appName);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String appName = requireArguments().getString("appName");
        final RatingBar ratingBar = new RatingBar(requireContext());
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        // Wrapped so the bar keeps its five stars instead of stretching over the dialog's width.
        FrameLayout frame = new FrameLayout(requireContext());
        frame.addView(ratingBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return new AlertDialog.Builder(requireContext())
                .setTitle(getString(R.string.rate_dialog_title, appName))
                .setMessage(getString(R.string.rate_dialog_message, appName))
                .setView(frame)
                .setPositiveButton(R.string.rate_dialog_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof RateDialogListener) {
                            ((RateDialogListener) getActivity()).onRatingSubmitted(ratingBar.getRating());
                        }
                    }
                })
                .setNegativeButton(R.string.rate_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof RateDialogListener) {
                            ((RateDialogListener) getActivity()).onRateLater();
                        }
                    }
                })
                .create();
    }
}
