/*
 * Joins the Wi-Fi network a scanned code describes when the first button is pressed, while other
 * buttons go to the base handler. The press checks both Wi-Fi permissions and calls
 * permissionCallback if one is missing; otherwise it builds a WifiConfiguration from the code's
 * SSID, encryption and password, adds and enables it through WifiManager, and reports the outcome
 * in a toast.
 */
package com.prilano.android.result;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.client.result.WifiParsedResult;
import com.prilano.core.BarcodeResult;
import com.qrcodereaderpro.R;

/**
 * A Wi-Fi code: its first button joins the network. The contents hold the password, so they are
 * never copied to the clipboard.
 */
public class WifiResultHandler extends ResultActionHandler {
    public static final String[] requiredPermissions = new String[]{
            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.CHANGE_WIFI_STATE};
    /** Called instead of joining while a permission in requiredPermissions is missing. */
    public PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onPermissionRequired();
    }

    public WifiResultHandler(Activity activity, BarcodeResult result, WifiParsedResult parsed) {
        super(activity, result, parsed);
    }

    @Override
    public void handleButtonPress(int index) {
        // Index 0 is the join button, the first one the base constructor adds for WIFI; Share and
        // Search follow it.
        if (index != 0) {
            super.handleButtonPress(index);
            return;
        }
        // Stops at the first permission not granted, so the callback runs at most once per press
        // and no network is added.
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                if (permissionCallback != null) {
                    permissionCallback.onPermissionRequired();
                }
                return;
            }
        }
        WifiParsedResult wifi = (WifiParsedResult) parsed;
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects SSIDs and keys wrapped in double quotes, so an SSID of Home is
        // stored as "Home" with the quotes.
        config.SSID = quoted(wifi.getSsid());
        config.hiddenSSID = wifi.isHidden();
        String encryption = wifi.getNetworkEncryption();
        // WEP puts the password in key slot 0 with shared-key authentication; a missing, empty or
        // nopass encryption gives an open network; any other value, WPA for example, makes the
        // password a pre-shared key.
        if ("WEP".equalsIgnoreCase(encryption)) {
            config.wepKeys[0] = quoted(wifi.getPassword());
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (encryption == null || encryption.isEmpty() || "nopass".equalsIgnoreCase(encryption)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = quoted(wifi.getPassword());
        }
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int networkId = manager.addNetwork(config);
        // addNetwork returns -1 when the network cannot be added, and enableNetwork is then
        // skipped; true asks it to connect to this network.
        boolean joining = networkId != -1 && manager.enableNetwork(networkId, true);
        Toast.makeText(activity, joining ? R.string.result_wifi_joining : R.string.result_wifi_failed, Toast.LENGTH_LONG).show();
    }

    private static String quoted(String value) {
        return "\"" + value + "\"";
    }

    @Override
    public boolean isSensitive() {
        return true;
    }
}
