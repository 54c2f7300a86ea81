/*
 * Checks the copy-to-clipboard preference. A scan fills the clipboard by default; after the
 * setting is toggled on the preferences screen, a later scan still opens the result screen but
 * leaves the clipboard empty.
 */
package com.prilano.barcodeapp.ui;

import static com.prilano.barcodeapp.ui.MainScreenTest.*;
import static org.junit.Assert.*;

import android.content.ClipboardManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void clipboardSetting() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        scan(a);
        assertTrue(clipboard.hasPrimaryClip());
        // Clears the clipboard so the final check sees only what the second scan does.
        clipboard.clearPrimaryClip();
        click(a, 2);
        ((PreferencesFragment) shown(a)).findPreference("g_preferences_copy_to_clipboard").performClick();
        a.onBackPressed();
        a.onBackPressed();
        ScanHost.idle();
        scan(a);
        assertTrue(shown(a) instanceof ResultFragment);
        assertFalse(clipboard.hasPrimaryClip());
    }
}
