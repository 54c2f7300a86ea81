/*
 * Runs the scan activity under Robolectric without Google Play services, so the ZXing camera path
 * is used. It checks three things: two scans in one session keep one camera open, the light menu
 * and tap focus reach the camera parameters, and a camera that cannot open ends in a dialog that
 * finishes the activity.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.barcodeapp.ui.ScanHost;
import com.qrcodereaderpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ZxingCameraTest {

    @Test
    public void scansQrAndCode128WithTheCameraOpenedOnce() {
        BarcodeCaptureActivity activity = ScanHost.launch(false).get();
        Camera camera = ScanHost.camera(activity);
        View window = activity.getWindow().getDecorView();
        ScanHost.createSurfaces(window);
        ScanHost.idle();
        // Creating the surfaces must reuse the camera opened at launch, not release it and open
        // another.
        assertSame(camera, ScanHost.camera(activity));
        assertFalse(shadowOf(camera).isReleased());
        assertResult(activity, "HELLO ZXING", BarcodeFormat.QR_CODE);
        // Back leaves the first result; the surfaces are created again, and the second scan must
        // still succeed.
        activity.onBackPressed();
        ScanHost.idle();
        ScanHost.createSurfaces(window);
        ScanHost.idle();
        assertResult(activity, "CODE128-42", BarcodeFormat.CODE_128);
    }

    private static void assertResult(BarcodeCaptureActivity activity, String text, BarcodeFormat format) {
        View result = ScanHost.scan(activity, text, format).getView();
        String shownFormat = ((TextView) result.findViewById(R.id.format_text_view)).getText().toString();
        // Only a prefix is required, so the shown format may carry more text after the format's
        // name.
        assertTrue(shownFormat, shownFormat.startsWith(format.name()));
        assertEquals(text, ((TextView) result.findViewById(R.id.contents_text_view)).getText().toString());
        BitmapDrawable image = (BitmapDrawable) ((ImageView) result.findViewById(R.id.barcode_image_view)).getDrawable();
        // The decoded frame: its corner is the frame's light grey background.
        assertEquals(0xFFEBEBEB, image.getBitmap().getPixel(0, 0));
    }

    @Test
    public void lightTogglesTheTorchAndATapFocusesWhenEnabled() {
        BarcodeCaptureActivity activity = ScanHost.launch(false).get();
        Camera camera = ScanHost.camera(activity);
        // Lists torch and off as supported, so both flash modes can be set.
        shadowOf(camera.getParameters()).setSupportedFlashModes("torch", "off");
        shadowOf(activity).clickMenuItem(R.id.menu_light);
        assertEquals("torch", camera.getParameters().getFlashMode());
        // A second toggle, called directly here, turns the torch back off.
        activity.toggleTorch();
        assertEquals("off", camera.getParameters().getFlashMode());
        assertTrue(tapFocuses(activity));

        // commit writes synchronously, so the activity launched next already reads tap-to-focus as
        // off.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("g_preferences_touch_to_focus", false).commit();
        assertFalse(tapFocuses(ScanHost.launch(false).get()));
    }

    private static boolean tapFocuses(BarcodeCaptureActivity activity) {
        // A lone ACTION_UP at (50, 80) stands for a tap; the result is whether the camera was
        // asked to autofocus.
        activity.findViewById(R.id.zxing_preview_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 80, 0));
        return shadowOf(ScanHost.camera(activity)).hasRequestedAutoFocus();
    }

    @Test
    public void aCameraThatCannotOpenShowsAnErrorThatClosesTheApp() {
        ActivityController<BarcodeCaptureActivity> controller = ScanHost.launch(false);
        // With no camera info left, reopening the camera on resume fails.
        ShadowCamera.clearCameraInfo();
        controller.pause().resume();
        ScanHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.zxing_msg_camera_framework_bug), shadowOf(dialog).getMessage());
        // The dialog's positive button is what finishes the activity, checked once the main looper
        // idles.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScanHost.idle();
        assertTrue(controller.get().isFinishing());
    }
}
