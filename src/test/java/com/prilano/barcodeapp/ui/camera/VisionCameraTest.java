/*
 * Tests for the Play-services camera screen, tagged GoogleCameraFragment, which appears when
 * ScanHost is launched with googlePlayServices true. Barcode frames drawn by ScanHost go through
 * the preview callback. The tests check that decoding opens the result screen with a crop of the
 * frame, that a code seen in many frames is reported once, and the torch, tap focus, pinch zoom
 * and touch-focus setting. They also cover the permission rationale after recreation and that the
 * ZXing screen is used when no Play services package exists.
 */
package com.prilano.barcodeapp.ui.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.ZxingCameraFragment;
import com.google.zxing.BarcodeFormat;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.barcodeapp.ui.ResultFragment;
import com.prilano.barcodeapp.ui.ScanHost;
import com.qrcodereaderpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class VisionCameraTest {
    static BarcodeCameraFragment screen(BarcodeCaptureActivity a) {
        return (BarcodeCameraFragment) a.getSupportFragmentManager().findFragmentByTag("GoogleCameraFragment");
    }

    static View surface(BarcodeCaptureActivity a) {
        // The SurfaceView inside the preview, which receives the touch events.
        return ((CameraSourcePreview) screen(a).getView().findViewById(R.id.preview)).getSurfaceView();
    }

    static void scan(BarcodeCaptureActivity a, String text, BarcodeFormat format) {
        ResultFragment r = ScanHost.scan(a, text, format);
        View v = r.getView();
        // The format view starts with the format's name, as in "QR_CODE, ".
        assertTrue(((TextView) v.findViewById(R.id.format_text_view)).getText().toString().startsWith(format.name()));
        assertEquals(text, ((TextView) v.findViewById(R.id.contents_text_view)).getText().toString());
        Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.barcode_image_view)).getDrawable()).getBitmap();
        // The image shown is the same bitmap the fragment keeps as its code bitmap.
        assertSame(r.getCodeBitmap(), b);
        // The crop of the frame: white margin at its corner, the code's dark modules at its middle.
        assertEquals(0xFFEBEBEB, b.getPixel(0, 0));
        assertEquals(0xFF101010, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
    }

    @Test
    public void codesOpenTheirResult() {
        BarcodeCaptureActivity a = ScanHost.launch(true).get();
        scan(a, "vision qr text", BarcodeFormat.QR_CODE);
        // Back to the camera. Its new views need their surface callbacks raised again before the
        // next scan.
        a.onBackPressed();
        ScanHost.idle();
        ScanHost.createSurfaces(a.getWindow().getDecorView());
        scan(a, "CODE128-42", BarcodeFormat.CODE_128);
    }

    @Test
    public void aCodeSeenInManyFramesIsReportedOnce() throws Exception {
        BarcodeCaptureActivity a = ScanHost.launch(true).get();
        int[] calls = {0};
        // Replaces the listener with a counter, so only reports are counted and no result screen
        // opens.
        screen(a).barcodeListener = (i, b, c) -> calls[0]++;
        // Forty frames of the same code about 40 ms apart, about 1.6 seconds in all.
        for (int i = 0; i < 40; i++) {
            ScanHost.showFrame(a, "once", BarcodeFormat.QR_CODE);
            ScanHost.idle();
            Thread.sleep(40);
        }
        assertEquals(1, calls[0]);
    }

    static void touch(View v, int action, float... xs) {
        // Builds one event with a pointer for each x, with ids 0 to n-1 and y fixed at 100.
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = 100;
        }
        // The remaining arguments are zero meta and button state, a precision of 1 on both axes,
        // and zero device, edge flags, source and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void torchZoomAndTapFocus() {
        ActivityController<BarcodeCaptureActivity> c = ScanHost.launch(true);
        BarcodeCaptureActivity a = c.get();
        // Found through the screen's fields by reflection.
        Camera camera = ScanHost.camera(a);
        Camera.Parameters p = camera.getParameters();
        // The light menu entry turns the torch on, and toggleTorch turns it off again.
        shadowOf(a).clickMenuItem(R.id.menu_light);
        assertEquals("torch", p.getFlashMode());
        a.toggleTorch();
        assertEquals("off", p.getFlashMode());

        View s = surface(a);
        touch(s, MotionEvent.ACTION_DOWN, 0);
        // Touch focus is on by default, so a tap starts an autofocus.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        // The preview's left edge is the bottom of the camera's image, turned 90 degrees for it.
        assertEquals(900, p.getFocusAreas().get(0).rect.centerY());

        // Advertises zoom indexes 0 to 3 with ratios 1.0, 1.5, 2.0 and 3.0.
        p.set("zoom-supported", "true");
        p.set("max-zoom", 3);
        p.set("zoom-ratios", "100,150,200,300");
        // A second finger (ACTION_POINTER_DOWN/UP of pointer 1) spreads from 200 to 400 apart.
        touch(s, 261, 100, 200);
        // The pointers are 200 apart here and 400 apart at the next move.
        touch(s, MotionEvent.ACTION_MOVE, 50, 250);
        touch(s, MotionEvent.ACTION_MOVE, 0, 400);
        touch(s, 262, 0, 400);
        // The pinch ends at index 2, ratio 2.0, not at the maximum index 3.
        assertEquals(2, p.getZoom());

        PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("g_preferences_touch_to_focus", false).commit();
        // Pause and resume reopen the camera, so the surfaces and the camera are fetched again
        // below.
        c.pause().resume();
        ScanHost.createSurfaces(a.getWindow().getDecorView());
        camera = ScanHost.camera(a);
        touch(surface(a), MotionEvent.ACTION_DOWN, 0);
        // With the setting off, a tap no longer asks for focus.
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void aRestoredScreenWithoutTheCameraExplainsThenAsksAndStarts() {
        ActivityController<BarcodeCaptureActivity> c = ScanHost.launch(true);
        // Revoking the permission and setting the rationale flag make the recreated screen explain
        // before it asks.
        shadowOf(c.get().getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(c.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // Recreation restores the camera screen from saved state rather than adding a new one.
        BarcodeCaptureActivity a = c.recreate().get();
        BarcodeCameraFragment restored = screen(a);
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.no_camera_permission), shadowOf(rationale).getMessage());
        // The positive button goes on to the system permission request.
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ScanHost.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        // Android's permission prompt paused the screen; it resumes once answered.
        c.pause().resume();
        ScanHost.createSurfaces(a.getWindow().getDecorView());
        // The restored screen instance, taken before the grant, is the one that opens the camera.
        assertNotNull(ScanHost.camera(restored));
    }

    @Test
    public void withoutPlayServicesTheZxingCameraIsShown() {
        BarcodeCaptureActivity a = ScanHost.launch(false).get();
        // Without the Play services package, the container holds the ZXing camera screen.
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.camera_content) instanceof ZxingCameraFragment);
    }
}
