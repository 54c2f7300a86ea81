/*
 * Follows one redirect hop of a scanned web link to learn where it leads. The check runs on a new
 * thread per call; a 3xx answer with a Location header has its target saved with the history item
 * and then, on the main thread, shown in the TextView and passed to the callback.
 */
package com.prilano.android.result.supplement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.android.result.ResultTypeResolver;
import com.prilano.core.BarcodeResult;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Adds what can be learnt about a result beyond its text: for a link, where it redirects to.
 * Other kinds get nothing.
 */
public final class SupplementInfoLoader {
    public interface Callback {
        /** The info found and the HTTP status that gave it. */
        void onInfo(String info, int type);
    }

    private SupplementInfoLoader() {
    }

    public static void load(final TextView textView, final BarcodeResult result, final HistoryProvider history, Context context, final Callback callback) {
        ParsedResult parsed = ResultTypeResolver.parse(result);
        // Only HTTP(S) links can redirect.
        if (!(parsed instanceof URIParsedResult) || !((URIParsedResult) parsed).getURI().startsWith("http")) {
            // Any other kind, or a link whose text does not begin with http, returns without
            // starting a thread.
            return;
        }
        final String uri = ((URIParsedResult) parsed).getURI();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(uri);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    // Redirects are not followed, so the first Location header is read; only that
                    // one hop is reported.
                    connection.setInstanceFollowRedirects(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    final int status = connection.getResponseCode();
                    String location = connection.getHeaderField("Location");
                    connection.disconnect();
                    // Only a 3xx status with a Location header counts; for 200 or 404 nothing is
                    // saved or shown.
                    if (status < 300 || status >= 400 || location == null) {
                        return;
                    }
                    // A relative Location such as /next is resolved against the scanned link.
                    final String target = new URL(url, location).toString();
                    // Written from the background thread, onto the newest history row with this
                    // text.
                    history.addDetails(result.getText(), target);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(target);
                            // The status goes in as the type, for example 301 or 302.
                            callback.onInfo(target, status);
                        }
                    });
                } catch (IOException e) {
                    // Unreachable or not HTTP: the link simply gets no supplement.
                }
            }
        }).start();
    }
}
