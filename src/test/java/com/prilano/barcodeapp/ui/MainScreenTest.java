/*
 * Robolectric tests for the scanning activity's main screen: the camera permission flow, the
 * navigation drawer, the back key and the beep or vibration after a scan. Each test starts the
 * activity through ScanHost. The static helpers shown, scan, click and press act on the activity
 * and then drain the main looper, so fragment transactions and posted work are finished before
 * anything is asserted. SettingsTest imports these helpers statically, so changing their behaviour
 * also changes that test.
 */
package com.prilano.barcodeapp.ui;

import static android.Manifest.permission.CAMERA;
import static com.prilano.barcodeapp.ui.ScanHost.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ListView;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.prilano.barcodeapp.ui.history.HistoryFragment;
import com.qrcodereaderpro.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Returns whatever fragment is in the camera_content container, or null when none has been
     * added, which is the case while the camera permission is missing.
     */
    static Fragment shown(BarcodeCaptureActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.camera_content);
    }

    static void scan(BarcodeCaptureActivity a) {
        // Hands a QR result with the text "hello" straight to the ZXing listener, with no raw
        // bytes or points, so no camera frame is needed to reach the result handling.
        a.zxingListener.onScanResult(0, new Result("hello", null, null, BarcodeFormat.QR_CODE), null);
        idle();
    }

    static void click(BarcodeCaptureActivity a, int entry) {
        // Clicks a drawer entry by its list position. The tests rely on 0 for the camera, 1 for
        // history, 2 for preferences and 3 for the torch.
        shadowOf((ListView) a.navigationDrawer.drawerView).performItemClick(entry);
        idle();
    }

    /**
     * Accepts both the AndroidX and the framework AlertDialog. The button argument is a
     * DialogInterface constant: -1 is BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE.
     */
    static void press(Dialog d, int button) {
        (d instanceof AlertDialog ? ((AlertDialog) d).getButton(button) : ((android.app.AlertDialog) d).getButton(button)).performClick();
        idle();
    }

    @Test
    public void cameraPermission() {
        ActivityController<BarcodeCaptureActivity> c = ScanHost.launchWithoutPermission(false);
        BarcodeCaptureActivity a = c.get();
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        // The activity asks for the camera permission with request code 8, and the later result
        // callbacks reuse that code.
        assertEquals(8, first.requestCode);
        // -1 is PackageManager.PERMISSION_DENIED; 0, used further down, is PERMISSION_GRANTED.
        int[] denied = {-1};
        a.onRequestPermissionsResult(8, new String[] {CAMERA}, denied);
        // Android no longer asks: OK opens the app's settings page.
        press(ShadowAlertDialog.getLatestAlertDialog(), -1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a.getApplication()).getNextStartedActivity().getAction());
        // Back without the permission: asked again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        c.pause().resume();
        press(ShadowAlertDialog.getLatestAlertDialog(), -1);
        // A different request object proves that a second request was made, not just the first one
        // reread.
        assertNotSame(first, shadowOf(a).getLastRequestedPermission());
        // No camera fragment is added while the permission is still missing.
        assertNull(shown(a));
        shadowOf(a.getApplication()).grantPermissions(CAMERA);
        a.onRequestPermissionsResult(8, new String[] {CAMERA}, new int[] {0});
        // Granting alone does not show the camera; a pause and resume re-run the check that adds
        // it.
        c.pause().resume();
        idle();
        assertSame(a.zxingCamera, shown(a));
        a.onRequestPermissionsResult(8, new String[] {CAMERA}, denied);
        // Denying again and choosing the negative button closes the activity.
        press(ShadowAlertDialog.getLatestAlertDialog(), -2);
        assertTrue(a.isFinishing());
    }

    @Test
    public void drawer() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        DrawerLayout d = a.navigationDrawer.drawerLayout;
        ListView list = (ListView) a.navigationDrawer.drawerView;
        click(a, 1);
        // History is looked up by its tag rather than through shown.
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("HistoryFragment") instanceof HistoryFragment);
        click(a, 2);
        assertTrue(shown(a) instanceof PreferencesFragment);
        // The drawer's checked entry follows the screen that was chosen.
        assertEquals(2, list.getCheckedItemPosition());
        // The home button opens the drawer.
        shadowOf(a).clickMenuItem(android.R.id.home);
        settle(d);
        assertTrue(d.isDrawerOpen(list));
        // Back closes the open drawer first and leaves the preferences screen in place, as the
        // next two asserts check.
        a.onBackPressed();
        settle(d);
        assertFalse(d.isDrawerOpen(list));
        assertTrue(shown(a) instanceof PreferencesFragment);
        click(a, 0);
        assertSame(a.zxingCamera, shown(a));
        click(a, 3);
        // The torch entry does not keep the selection; the checked position goes back to the
        // camera entry.
        assertEquals(0, list.getCheckedItemPosition());
        // The entry turned the torch on, so this turns it off.
        assertFalse(a.toggleTorch());
    }

    // Robolectric draws no frames, so the drawer's slide is run to its end by hand.
    static void settle(DrawerLayout d) {
        // Moves the looper clock one second ahead so the drawer's posted animation steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Lets the drawer's drag helper apply its final scroll position before the state is read.
        d.computeScroll();
        idle();
    }

    @Test
    public void back() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        click(a, 2);
        a.onBackPressed();
        idle();
        // Back from the preferences screen returns to the camera and checks its drawer entry
        // again.
        assertSame(a.zxingCamera, shown(a));
        assertEquals(0, ((ListView) a.navigationDrawer.drawerView).getCheckedItemPosition());
        a.onBackPressed();
        idle();
        // Back on the camera screen does not close the activity at once; it asks first.
        assertFalse(a.isFinishing());
        press(ShadowDialog.getLatestDialog(), -2);
        assertTrue(a.isFinishing());
        // A new launch finishes on its first back with no dialog, so the earlier answer is kept
        // between launches.
        a = ScanHost.launch(false).get();
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Clearing the preferences brings the dialog back, and its positive button also finishes
        // the activity.
        a.preferences.edit().clear().commit();
        a = ScanHost.launch(false).get();
        a.onBackPressed();
        idle();
        press(ShadowDialog.getLatestDialog(), -1);
        assertTrue(a.isFinishing());
    }

    @Test
    public void resultSound() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        Vibrator v = a.getSystemService(Vibrator.class);
        a.preferences.edit().putBoolean("g_preferences_play_beep", false).commit();
        scan(a);
        // -1 is ListView.INVALID_POSITION: no drawer entry is checked while a result is shown.
        assertEquals(-1, ((ListView) a.navigationDrawer.drawerView).getCheckedItemPosition());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        // Vibration is on by default even when the beep is off.
        assertTrue(shadowOf(v).isVibrating());
        // Stops the first vibration so the check after the second scan sees only what that scan
        // did.
        v.cancel();
        a.onBackPressed();
        a.preferences.edit().putBoolean("g_preferences_play_beep", true).putBoolean("g_preferences_vibrate", false).commit();
        idle();
        scan(a);
        // With the beep on, exactly one tone is played for the scan.
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        assertFalse(shadowOf(v).isVibrating());
    }
}
