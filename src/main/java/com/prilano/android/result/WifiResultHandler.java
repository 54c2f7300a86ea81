package com.prilano.android.result;

import com.prilano.core.parsed.BarcodeType;

public class WifiResultHandler extends ResultActionHandler {
    public static final String[] requiredPermissions = new String[0];
    public PermissionCallback permissionCallback;

    public interface PermissionCallback {
        void onPermissionRequired();
    }

    @Override
    public BarcodeType getType() {
        return BarcodeType.WIFI;
    }
}
