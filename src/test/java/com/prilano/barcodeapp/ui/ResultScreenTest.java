/*
 * Tests for the result screen shown after a scan. They check the fields and buttons for each
 * content kind, the intents the buttons fire, the Wi-Fi permission prompt, opening a link at once,
 * following a redirect, the no-ads menu and the toast shown when no app can handle an intent. They
 * also run ResultTypeResolver directly to check how text is classified. The scan helper puts the
 * camera back in front, delivers a decoded result through the ZXing listener and returns the
 * fragment tagged MainResultFragment. One activity can therefore be scanned many times in a row.
 */
package com.prilano.barcodeapp.ui;

import static android.content.Intent.*;
import static com.google.zxing.BarcodeFormat.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.android.result.ResultActionHandler;
import com.prilano.android.result.ResultTypeResolver;
import com.prilano.android.result.WifiResultHandler;
import com.prilano.barcode.AppBarcodeFormat;
import com.prilano.core.BarcodeResult;
import com.qrcodereaderpro.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    /**
     * The Robolectric application, whose shadow records started activities, granted permissions
     * and system services for the assertions.
     */
    final Application app = RuntimeEnvironment.getApplication();
    static final String LINK = "http://127.0.0.1:1/a";

    /** Back to the camera, then the ZXing screen reports a code as its decoder would. */
    static ResultFragment scan(BarcodeCaptureActivity a, String text, BarcodeFormat format) {
        // Returns to the camera before each result, so a loop can scan one kind after another on
        // the same activity.
        a.resumeCamera();
        ScanHost.idle();
        a.zxingListener.onScanResult(0, new Result(text, null, null, format), null);
        ScanHost.idle();
        // Null when no result screen was added, as happens when a link opens at once.
        return (ResultFragment) a.getSupportFragmentManager().findFragmentByTag("MainResultFragment");
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static int historySize() {
        // The number of rows HistoryProvider holds, read through a fresh provider on the
        // application.
        return new HistoryProvider(RuntimeEnvironment.getApplication()).getHistoryItems().getCount();
    }

    static View button(ResultFragment f, int index) {
        // The children of row1 are the action buttons in order. Buttons past the last visible one
        // stay in the row but are hidden.
        return ((ViewGroup) f.getView().findViewById(R.id.row1)).getChildAt(index);
    }

    @Test
    public void eachKindShowsItsFieldsAndButtonsFire() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        // Granting both Wi-Fi permissions lets the Wi-Fi button add the network instead of asking,
        // unlike wifiWithoutItsPermissionsAsksForThem.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE);
        // Columns: scanned text, format, expected type name, expected contents shown, action of
        // the intent from the first button (null for Wi-Fi, which starts no activity) and that
        // intent's data.
        Object[][] kinds = {
                {LINK, QR_CODE, "URI", LINK, ACTION_VIEW, LINK},
                {"hello", QR_CODE, "TEXT", "hello", ACTION_SEND, null},
                {"5901234123457", EAN_13, "PRODUCT", "5901234123457", ACTION_VIEW, "https://www.google.com/search?tbm=shop&q=5901234123457"},
                {"tel:+15551234", QR_CODE, "TEL", "+15551234", ACTION_DIAL, "tel:+15551234"},
                {"mailto:a@b.org", QR_CODE, "EMAIL_ADDRESS", "a@b.org", ACTION_SENDTO, "mailto:a@b.org"},
                {"WIFI:S:net;T:WPA;P:secret;;", QR_CODE, "WIFI", "net\nWPA\nsecret\nfalse", null, null}};
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        for (Object[] k : kinds) {
            // Clears earlier toasts so the latest toast belongs to the kind being checked.
            ShadowToast.reset();
            ResultFragment f = scan(a, (String) k[0], (BarcodeFormat) k[1]);
            View v = f.getView();
            // The format and type views show their value followed by a comma and a space, for
            // example "QR_CODE, ".
            assertEquals(k[1] + ", ", text(v, R.id.format_text_view));
            assertEquals(k[2] + ", ", text(v, R.id.type_text_view));
            assertNotEquals("", text(v, R.id.time_text_view));
            assertEquals(k[3], text(v, R.id.contents_text_view));
            CharSequence shown = ((TextView) v.findViewById(R.id.contents_text_view)).getText();
            // Only the URI row shows its contents with exactly one UnderlineSpan; every other row
            // has none.
            assertEquals(k[2] == "URI", shown instanceof Spanned && ((Spanned) shown).getSpans(0, shown.length(), UnderlineSpan.class).length == 1);
            boolean wifi = k[4] == null;
            String clip = clipboard.getPrimaryClip() == null ? null : clipboard.getPrimaryClip().getItemAt(0).getText().toString();
            // Every kind but Wi-Fi copies its shown contents to the clipboard. For Wi-Fi, the
            // clipboard must not hold the network text.
            assertEquals(!wifi, k[3].equals(clip));
            // The copy toast shows for every kind but Wi-Fi, which shows no toast at all.
            assertEquals(wifi ? null : "Contents copied to the clipboard", ShadowToast.getTextOfLatestToast());
            // TEXT shows two buttons and every other kind three. For TEXT, indexes 0 and 1 are
            // visible, index 2 is hidden, and index 1 is labelled Search.
            int count = k[4] == ACTION_SEND ? 2 : 3;
            assertEquals(View.VISIBLE, button(f, count - 1).getVisibility());
            assertNotEquals(View.VISIBLE, button(f, count).getVisibility());
            assertEquals("Search", text(button(f, count - 1), R.id.label));
            // The first button carries the kind's main action.
            button(f, 0).performClick();
            Intent fired = shadowOf(app).getNextStartedActivity();
            if (wifi) {
                assertNull(fired);
                // The Wi-Fi action adds a configured network, with the SSID wrapped in quotes as
                // WifiConfiguration stores it.
                assertEquals("\"net\"", app.getSystemService(WifiManager.class).getConfiguredNetworks().get(0).SSID);
            } else {
                assertEquals(k[4], fired.getAction());
                assertEquals(k[5], fired.getDataString());
            }
            if (k[2] == "URI") {
                // Tapping the underlined contents of a URI also opens the link.
                v.findViewById(R.id.contents_text_view).performClick();
                assertEquals(LINK, shadowOf(app).getNextStartedActivity().getDataString());
            }
        }
    }

    @Test
    public void wifiWithoutItsPermissionsAsksForThem() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        // Without the Wi-Fi permissions, the first button asks for exactly
        // WifiResultHandler.requiredPermissions.
        button(scan(a, "WIFI:S:net;T:WPA;P:secret;;", QR_CODE), 0).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(WifiResultHandler.requiredPermissions, asked.requestedPermissions);
        // Answers -1 (denied) for two permissions, which leads to the explanation dialog.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {-1, -1});
        assertEquals(a.getString(R.string.no_wifi_permission), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void autoLoadOpensLinkAtOnceAndSavesIt() {
        // Written before launch, so the setting is already there when the activity starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("g_preferences_auto_load_link", true).commit();
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        // No result screen appears; the link opens at once, and the scan is still saved as one
        // history row.
        assertNull(scan(a, LINK, QR_CODE));
        Intent fired = shadowOf(app).getNextStartedActivity();
        assertEquals(ACTION_VIEW, fired.getAction());
        assertEquals(LINK, fired.getDataString());
        assertEquals(1, historySize());
    }

    @Test
    public void redirectingLinkShowsWhereItLeads() throws Exception {
        // A local HTTP server on a free port that answers every path with 302 and Location "/to".
        // The -1 length means no body is sent.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("Location", "/to");
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            ResultFragment f = scan(ScanHost.launch(false).get(), base + "/from", QR_CODE);
            TextView supplement = f.getView().findViewById(R.id.contents_supplement_text_view);
            // The resolved target arrives asynchronously, so this polls up to 200 times 25 ms
            // (about five seconds), draining the looper each time.
            for (int i = 0; i < 200 && supplement.length() == 0; i++) {
                Thread.sleep(25);
                ScanHost.idle();
            }
            // The relative Location is resolved against the base, giving base + "/to".
            assertEquals(base + "/to", supplement.getText().toString());
            android.database.Cursor items = new HistoryProvider(app).getHistoryItems();
            items.moveToFirst();
            // Column 4 of the newest history row holds the resolved link.
            assertEquals(base + "/to", items.getString(4));
        } finally {
            // Stops the server even when an assert fails.
            server.stop(0);
        }
    }

    @Test
    public void noAdsOpensStorePageOrWebPage() {
        ResultFragment f = scan(ScanHost.launch(false).get(), "hello", QR_CODE);
        // Robolectric starts any intent by default, so the first choice, the market: URI, is what
        // gets started.
        f.onOptionsItemSelected(new RoboMenuItem(R.id.noads_menu));
        assertEquals("market://details?id=com.qrcodereaderpro", shadowOf(app).getNextStartedActivity().getDataString());
        // Now an intent with no matching activity fails to start, so the market link falls back to
        // the web page.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.qrcodereaderpro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        // Registers a browser for the web URL so that the fallback intent can start.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        f.onOptionsItemSelected(new RoboMenuItem(R.id.noads_menu));
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    @Test
    public void intentNoAppAnswersIsReported() {
        ResultFragment f = scan(ScanHost.launch(false).get(), "tel:+15551234", QR_CODE);
        // No activity is registered for tel: intents, so the dial button cannot start one and a
        // toast reports it.
        shadowOf(app).checkActivities(true);
        button(f, 0).performClick();
        assertEquals("No app can open tel:+15551234", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resolverTellsKindsAndSensitivity() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        // Pairs of scanned text and the expected ResultType name.
        String[][] cases = {{"smsto:+1555:hi", "SMS"}, {"geo:1.5,2.5", "GEO"}, {"WIFI:S:n;T:nopass;;", "WIFI"},
                {"9780201379624", "ISBN"}, {"BEGIN:VCARD\nFN:Ann\nTEL:123\nEND:VCARD", "ADDRESSBOOK"},
                {"BEGIN:VEVENT\nSUMMARY:x\nDTSTART:20250101T100000Z\nEND:VEVENT", "CALENDAR"},
                {"1M8GDM9AXKP042788", "VIN"}, {"http://127.0.0.1/x", "URI"}, {"plain words", "TEXT"}};
        for (String[] c : cases) {
            // ISBN text is read as EAN_13 and VIN text as CODE_39; every other case as QR_CODE.
            AppBarcodeFormat format = c[1] == "ISBN" ? AppBarcodeFormat.EAN_13 : c[1] == "VIN" ? AppBarcodeFormat.CODE_39 : AppBarcodeFormat.QR_CODE;
            // Runs the resolver directly, with no result screen involved.
            ResultActionHandler h = ResultTypeResolver.resolve(a, new BarcodeResult(c[0], null, format));
            assertEquals(c[0], c[1], h.getType().name());
            // Of these kinds only WIFI counts as sensitive, and only URI gives a non-null getUri.
            assertEquals(c[1] == "WIFI", h.isSensitive());
            assertEquals(c[1] == "URI", h.getUri() != null);
        }
    }
}
