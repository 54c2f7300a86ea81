/*
 * Shows one decoded barcode result on screen: its preview image, format, type, time, contents and
 * a set of action buttons built by a ResultActionHandler. newInstance packs the result into
 * arguments, and onCreateView rebuilds a BarcodeResult from them, binds the layout and calls
 * loadResult, which picks a handler and passes it to showResult to fill the views. The button
 * slots are reused in two rows: hideChildren makes every slot invisible, then findHiddenChild
 * hands out the next free one. A Wi-Fi result can ask for runtime permissions with request code 3,
 * and onRequestPermissionsResult either reloads the result or closes the activity. An attached
 * CameraStateListener receives the ad container and camera state, always with slot 3.
 */
package com.prilano.barcodeapp.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.camera.CameraStateListener;

import com.prilano.analytics.Analytics;
import com.prilano.android.clipboard.ClipboardHelper;
import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.android.result.ResultActionHandler;
import com.prilano.android.result.ResultButtonListener;
import com.prilano.android.result.ResultTypeResolver;
import com.prilano.android.result.WifiResultHandler;
import com.prilano.android.result.supplement.SupplementInfoLoader;
import com.prilano.barcode.AppBarcodeFormat;
import com.prilano.core.BarcodeResult;
import com.google.zxing.ResultMetadataType;
import com.prilano.core.parsed.BarcodeType;
import com.qrcodereaderpro.R;

import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;

public class ResultFragment extends Fragment {

    private static final Collection<ResultMetadataType> RESULT_FIELDS = EnumSet.of(
            ResultMetadataType.ISSUE_NUMBER,
            ResultMetadataType.SUGGESTED_PRICE,
            ResultMetadataType.ERROR_CORRECTION_LEVEL,
            ResultMetadataType.POSSIBLE_COUNTRY
    );

    BarcodeResult result;
    Bitmap codeBitmap;
    byte[] rawBytes;
    View resultContainer;
    ViewGroup adContainer;
    View largeLayout;
    boolean fromHistory;
    private HistoryProvider historyStore;
    private CameraStateListener adListener;

    /**
     * Returns null when rawResult is null, so callers must check before adding the fragment. Only
     * format, text, timestamp and the history flag go into the arguments Bundle; the raw bytes and
     * the preview bitmap are kept on the instance fields.
     */
    public static ResultFragment newInstance(BarcodeResult rawResult, Bitmap codeBitmap, boolean fromHistory, long timestamp) {
        ResultFragment fragment = new ResultFragment();

        if (rawResult != null) {
            Bundle args = new Bundle();
            fragment.rawBytes = rawResult.getRawBytes();
            fragment.codeBitmap = codeBitmap;
            args.putSerializable("resultFormat", rawResult.getFormat());
            args.putString("resultText", rawResult.getText());
            args.putLong("resultTimestamp", timestamp);
            args.putBoolean("fromhistory", fromHistory);
            fragment.setArguments(args);
        } else {
            fragment = null;
        }

        return fragment;

    }
    /**
     * Returns the first INVISIBLE slot, searching row1 before row2, makes it visible and gives it
     * an id from its position. Row1 slots get their index as id. Row2 slots are numbered from 7
     * when the large layout is present and from 4 otherwise. For example, the second row2 slot
     * gets id 5 in the normal layout and 8 in the large one. Returns null when no slot is free.
     */
    public View findHiddenChild(ViewGroup row1, ViewGroup row2) {
        int row2FirstId = largeLayout != null ? 7 : 4;
        for (int index = 0; index < row1.getChildCount(); index++) {
            View child = row1.getChildAt(index);
            if (child != null && child.getVisibility() == View.INVISIBLE) {
                child.setVisibility(View.VISIBLE);
                child.setId(index);
                return child;
            }
        }
        for (int index = 0; index < row2.getChildCount(); index++) {
            View child = row2.getChildAt(index);
            if (child != null && child.getVisibility() == View.INVISIBLE) {
                // Row2 starts out GONE from hideChildren, so the row itself must be shown before
                // its child can appear.
                row2.setVisibility(View.VISIBLE);
                child.setVisibility(View.VISIBLE);
                child.setId(row2FirstId + index);
                return child;
            }
        }
        return null;
    }

    /**
     * Must run after onCreateView has set result, resultContainer and largeLayout, because
     * showResult and findHiddenChild read them.
     */
    public void loadResult() {
        BarcodeResult result = getResult();
        Bitmap codeBitmap = getCodeBitmap();
        // A fresh scan is stamped with the current time, replacing the time passed to newInstance.
        // A result reopened from history keeps its stored time.
        if (!fromHistory) {
            if (getActivity() != null) {
                result.setTimestamp(System.currentTimeMillis());
            }
        }
        ResultActionHandler handler = ResultTypeResolver.resolve(getActivity(), result);
        if (handler.getType() == BarcodeType.WIFI) {
            WifiResultHandler wifiHandler = (WifiResultHandler) handler;
            // The callback builds a click listener and calls it right away with the fragment's
            // view, so the permission request happens at once rather than on a tap. Request code 3
            // is the one onRequestPermissionsResult checks, and below API 23 nothing is requested.
            wifiHandler.permissionCallback = new WifiResultHandler.PermissionCallback() {
                @Override
                public void onPermissionRequired() {
                    View.OnClickListener permissionListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                requestPermissions(WifiResultHandler.requiredPermissions, 3);
                            }
                        }
                    };
                    permissionListener.onClick(getView());
                }
            };
        }
        showResult(result, handler, codeBitmap);
    }

    /**
     * Adds the ads item with an empty title and shows it as an always-visible action icon, so only
     * its drawable appears.
     */
    public void addOurAdsMenuItem(Menu menu) {
        MenuItem item = menu.add(Menu.NONE, R.id.ourads_menu, 1, "");
        item.setIcon(R.drawable.moreappstop);
        item.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Fills every view in resultContainer from the handler. Side effects follow the views: a
     * history entry for fresh scans, analytics events, supplement loading and an optional
     * clipboard copy.
     */
    void showResult(final BarcodeResult rawResult, ResultActionHandler resultHandler, Bitmap codePreview) {
        resultContainer.setVisibility(View.VISIBLE);
        ImageView barcodeImageView = resultContainer.findViewById(R.id.barcode_image_view);
        // With no preview, a placeholder icon is set. For a history item the image view is hidden
        // entirely instead.
        if (codePreview == null) {
            barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.no_codepreview_icon));
            if (fromHistory) {
                barcodeImageView.setVisibility(View.GONE);
            }
        } else {
            barcodeImageView.setImageBitmap(codePreview);
        }
        // Only fresh scans are written to history, so reopening a history entry does not add it
        // twice.
        if (!fromHistory) {
            historyStore.addHistoryItem(getActivity(), rawResult, resultHandler);
        }

        TextView formatTextView = resultContainer.findViewById(R.id.format_text_view);
        formatTextView.setText(rawResult.getFormat().toString() + ", ");

        TextView typeTextView = resultContainer.findViewById(R.id.type_text_view);
        typeTextView.setText(resultHandler.getType().toString() + ", ");

        ImageView barcodeImageViewType = resultContainer.findViewById(R.id.history_type_icon);
        barcodeImageViewType.setImageResource(resultHandler.getTypeIconResource());

        TextView typeTextViewHistory = resultContainer.findViewById(R.id.history_type_text_view);
        typeTextViewHistory.setText(resultHandler.getDisplayTitle());

        DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, getResources().getConfiguration().locale);
        TextView timeTextView = resultContainer.findViewById(R.id.time_text_view);
        timeTextView.setText(formatter.format(new Date(rawResult.getTimestamp())));

        TextView metaTextView = resultContainer.findViewById(R.id.meta_text_view);
        View metaTextViewLabel = resultContainer.findViewById(R.id.meta_text_view_label);
        // The metadata line and its label are always hidden here.
        metaTextView.setVisibility(View.GONE);
        metaTextViewLabel.setVisibility(View.GONE);
        TextView contentsTextView = resultContainer.findViewById(R.id.contents_text_view);
        final CharSequence displayContents = resultHandler.getDisplayContents();
        Analytics.getInstance().logEvent(getActivity().getApplicationContext(), "scantype", "" + resultHandler.getType().toString());
        // ISBN and PRODUCT results also send the displayed contents as a BARCODE event, in
        // addition to the scan type event above.
        if (resultHandler.getType() == BarcodeType.ISBN) {
            Analytics.getInstance().logEvent(getActivity().getApplicationContext(), "BARCODE", "" + displayContents);
        }

        if (resultHandler.getType() == BarcodeType.PRODUCT) {
            Analytics.getInstance().logEvent(getActivity().getApplicationContext(), "BARCODE", "" + displayContents);
        }

        if (resultHandler.getType() == BarcodeType.URI) {
            setUnderlinedLink(displayContents, contentsTextView);
        } else {
            contentsTextView.setText(displayContents);
        }

        // Crudely scale between 20 and 26 -- bigger font for shorter text
        int scaledSize = Math.max(20, 26 - displayContents.length() / 4);
        contentsTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize);

        TextView supplementTextView = resultContainer.findViewById(R.id.contents_supplement_text_view);
        // The supplement view is cleared of any earlier text and click listener before the loader
        // fills it again.
        supplementTextView.setText("");
        supplementTextView.setOnClickListener(null);

        ViewGroup buttonView = resultContainer.findViewById(R.id.result_button_view);
        ViewGroup row1 = resultContainer.findViewById(R.id.row1);
        ViewGroup row2 = resultContainer.findViewById(R.id.row2);
        buttonView.requestFocus();
        // Resetting every slot first means the loop below fills them in order from the first slot.
        // If the handler has more buttons than free slots, findHiddenChild returns null and those
        // extra buttons are not shown.
        hideChildren(row1, row2);
        int buttonCount = resultHandler.getButtonCount();
        for (int x = 0; x < buttonCount; x++) {
            View button = findHiddenChild(row1, row2);
            if (button != null) {
                button.setOnClickListener(new ResultButtonListener(resultHandler, x));
                ((ImageView) button.findViewById(androidx.media.R.id.icon)).setImageResource(resultHandler.getButtonIcon(x));
                ((TextView) button.findViewById(R.id.label)).setText(resultHandler.getButtonText(x));
            }
        }

        if (Build.VERSION.SDK_INT >= 15) {
            // The supplement loader runs only on API 15 and above. Its callback is empty, so
            // anything it shows must come from writing to supplementTextView directly.
            SupplementInfoLoader.load(
                    supplementTextView, resultHandler.getResult(), historyStore, getContext(),
                    new SupplementInfoLoader.Callback() {
                        @Override
                        public void onInfo(String str, int num) {

                        }

                    }
            );
        }

        // Contents are copied to the clipboard unless the handler marks them sensitive or the user
        // turned the preference off; the preference defaults to true when it has never been set.
        if (!resultHandler.isSensitive() && PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("g_preferences_copy_to_clipboard", true)) {
            ClipboardHelper.copy(displayContents, getActivity());
            Toast.makeText(getActivity(), R.string.result_toast_clipboard_worning, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Underlines the whole text with a single span from 0 to its length, falling back to plain
     * text if building the span throws. Tapping the text opens the contents as a URI with
     * ACTION_VIEW.
     */
    void setUnderlinedLink(final CharSequence contents, TextView textView) {
        try {
            SpannableString underlined = new SpannableString(contents);
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            textView.setText(underlined);
        } catch (Exception e) {
            textView.setText(contents);
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contents.toString()));
                try {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    getActivity().startActivity(intent);
                } catch (SecurityException|ActivityNotFoundException e) {
                    ResultActionHandler.handleLaunchFailure(getActivity(), intent, contents.toString());
                }
            }
        });
    }

    public BarcodeResult getResult() {
        return result;
    }

    /**
     * Makes every slot in both rows INVISIBLE so that findHiddenChild can find them. Row1 stays in
     * the layout, while row2 is collapsed to GONE.
     */
    public void hideChildren(ViewGroup row1, ViewGroup row2) {
        for (int index = 0; index < row1.getChildCount(); index++) {
            View child = row1.getChildAt(index);
            if (child != null) {
                child.setVisibility(View.INVISIBLE);
            }
        }
        for (int index = 0; index < row2.getChildCount(); index++) {
            // This runs inside the loop, so a row2 with no children keeps whatever visibility it
            // had before.
            row2.setVisibility(View.GONE);
            View child = row2.getChildAt(index);
            if (child != null) {
                child.setVisibility(View.INVISIBLE);
            }
        }
    }

    public Bitmap getCodeBitmap() {
        return codeBitmap;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Ad and camera callbacks are enabled only when the host activity implements
        // CameraStateListener; otherwise adListener stays null and each later call is skipped.
        if (context instanceof CameraStateListener) {
            adListener = (CameraStateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.result, menu);
        // Assumes the host is a BarcodeCaptureActivity. The ads item is added only while that
        // activity reports its UI as visible.
        BarcodeCaptureActivity captureActivity = (BarcodeCaptureActivity) getActivity();
        if (captureActivity.isUiVisible()) {
            addOurAdsMenuItem(menu);
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The arguments read here are the ones written by newInstance, with the same keys. The
        // timestamp falls back to the current time if it is absent.
        AppBarcodeFormat format = (AppBarcodeFormat) arguments.getSerializable("resultFormat");
        String text = arguments.getString("resultText");
        long timestamp = arguments.getLong("resultTimestamp", System.currentTimeMillis());
        result = new BarcodeResult(text, rawBytes, format, timestamp);
        fromHistory = arguments.getBoolean("fromhistory");
        try {
            historyStore = new HistoryProvider(getContext());
            // Only a fresh scan prepares the history store, because only fresh scans are written
            // to it in showResult.
            if (!fromHistory) {
                historyStore.prepare();
            }
        } catch (Exception e) {
        }
        View root = inflater.inflate(R.layout.fragment_result, container, false);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            // The options menu is enabled only while the capture activity's UI is locked.
            setHasOptionsMenu(((BarcodeCaptureActivity) getActivity()).isUiLocked());
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.actionbar_std_background));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.result_screen_title);
        }
        // Both lookups must come before loadResult. Otherwise resultContainer would be null in
        // showResult, and findHiddenChild would always number row2 from 4.
        resultContainer = root.findViewById(R.id.result_container);
        largeLayout = root.findViewById(R.id.layout_large);
        loadResult();
        // The ad container is looked up after loadResult and handed to the listener for slot 3.
        // onDestroyView detaches this same view.
        adContainer = root.findViewById(R.id.ad_native_container);

        if(adListener != null) {
            adListener.attachView(adContainer, 3);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        if(adListener != null) {
            // Detaches the view attached in onCreateView, before the view hierarchy is torn down.
            adListener.detachView(adContainer, 3);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener after detaching stops later callbacks from reaching an activity
        // the fragment no longer belongs to.
        adListener=null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case R.id.ourads_menu:
                ((BarcodeCaptureActivity) getActivity()).showNewResultMessage();
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.noads_menu:
                ((BarcodeCaptureActivity) getActivity()).openStore();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only code 3, the Wi-Fi request from loadResult, is handled here. Other codes are passed
        // to the superclass.
        if (requestCode != 3) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    getActivity().finish();
                }
            };
            new AlertDialog.Builder(getActivity()).setTitle(R.string.wifi_permission_title).setMessage(R.string.no_wifi_permission).setPositiveButton(R.string.ok, finishListener).show();
        } else {
            // When permission is granted, loadResult runs again, building a new handler and
            // redrawing the full result.
            loadResult();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(adListener != null) {
            // Each resume tells the listener that the camera is active for slot 3.
            adListener.setCameraActive(true, 3);
        }
    }
}
