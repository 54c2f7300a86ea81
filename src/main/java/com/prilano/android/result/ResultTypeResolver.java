/*
 * Parses a scan with zxing's ResultParser and chooses its handler: Wi-Fi codes get
 * WifiResultHandler, every other kind the base ResultActionHandler.
 */
package com.prilano.android.result;

import android.app.Activity;
import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.prilano.core.BarcodeResult;

/**
 * Tells the kinds of scan apart with zxing's ResultParser and gives the handler for each.
 */
public final class ResultTypeResolver {
    private ResultTypeResolver() {
    }

    public static ResultActionHandler resolve(Context context, BarcodeResult result) {
        ParsedResult parsed = parse(result);
        if (parsed instanceof WifiParsedResult) {
            // The context must be an Activity; any other context makes these casts throw
            // ClassCastException.
            return new WifiResultHandler((Activity) context, result, (WifiParsedResult) parsed);
        }
        return new ResultActionHandler((Activity) context, result, parsed);
    }

    public static ParsedResult parse(BarcodeResult result) {
        // The app's format is mapped to zxing's BarcodeFormat by name, so each app format name
        // must exist there, and the raw bytes go along with the text.
        return ResultParser.parseResult(new Result(result.getText(), result.getRawBytes(), null,
                BarcodeFormat.valueOf(result.getFormat().name())));
    }
}
