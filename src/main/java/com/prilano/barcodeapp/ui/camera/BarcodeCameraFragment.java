/*
 * Shows a live camera preview, runs a barcode detector on its frames and hands each found barcode,
 * with a cropped image of it when one can be made, to a registered listener. onCreateView checks
 * the camera permission and calls startDetector either at once or from onRequestPermissionsResult
 * after the user grants it. startDetector builds the detector and, only if it is operational, the
 * camera source. onResume starts the preview with that source and installs the pinch and
 * touch-to-focus handler, and onPause stops the preview and removes the handler. The
 * detectorUnavailable flag, set when the detector cannot run, makes the resume and destroy steps
 * skip the preview.
 */
package com.prilano.barcodeapp.ui.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.camera.CameraStateListener;
import com.prilano.analytics.Analytics;
import com.prilano.barcodeapp.ui.BarcodeCaptureActivity;
import com.prilano.barcodeapp.ui.BarcodeTrackerFactory;
import com.prilano.barcodeapp.ui.BarcodeCallback;
import com.prilano.barcodeapp.ui.imaging.LuminanceCropper;
import com.prilano.barcode.AppBarcodeFormat;
import com.google.android.gms.common.images.Size;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.qrcodereaderpro.R;

import java.io.IOException;
import java.nio.Buffer;

import viewfinder.zxing.ViewfinderView;

public class BarcodeCameraFragment extends Fragment  {
    /**
     * Inflated layout; it is also passed as the clicked view when the permission rationale
     * dialog's OK button forwards to the request listener.
     */
    View rootView;
    /**
     * Created in onCreateView and fed every touch on the preview surface by the listener set in
     * onResume; a finished pinch becomes a zoom change.
     */
    public ScaleGestureDetector scaleDetector;
    SharedPreferences preferences;

    private CameraSourcePreview preview;
    /**
     * Stays null until startDetector finds the detector operational, and is set back to null when
     * starting it fails; the torch, zoom, focus and start paths check for null first.
     */
    private FocusableCameraSource cameraSource;

    /**
     * Set only when the host activity implements CameraStateListener, and cleared on detach.
     */
    private CameraStateListener callbacks;
    public BarcodeListener barcodeListener;
    ViewfinderView viewfinder;
    /**
     * Re-read from preferences on every resume; when false, touches never reach the focus handler.
     */
    boolean touchToFocus= true;
    /**
     * Told on each failed startDetector call that the detector is not operational, after the
     * detector has been released.
     */
    public DetectorUnavailableListener detectorListener;
    /**
     * While true, onResume, onDestroy and onDestroyView leave the preview untouched.
     */
    boolean detectorUnavailable= false;

    public interface DetectorUnavailableListener
    {
        void onDetectorUnavailable();
    }

    public interface BarcodeListener
    {
        void onBarcodeDetected(int id,Barcode barcode,Bitmap cropped);
    }

    /**
     * The fragment gets an empty arguments bundle.
     */
    public static BarcodeCameraFragment newInstance() {
        BarcodeCameraFragment fragment = new BarcodeCameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the detector and its per-barcode callback, then the camera source that feeds it at a
     * requested 15 frames per second, with the torch on from the start when useFlash is true. If
     * the detector is not operational it logs why through analytics, releases it, notifies
     * detectorListener and builds no source.
     */
    @SuppressLint("InlinedApi")
    private void startDetector(boolean useFlash)
    {
        Context context = getActivity().getApplicationContext();

        // A barcode detector is created to track barcodes. Detection results reach the
        // listener below through the tracker factory set on the multi-processor.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(new BarcodeCallback() {
            @Override
            public void onBarcodeFound(int id,Barcode barcode) {
                // Without a listener no frame is read; with one, the listener is still called when
                // no frame is available or cropping fails, and cropped is then null.
                if(barcodeListener!=null)
                {
                    Bitmap cropped= null;
                    if(cameraSource.frameBuffer!=null)
                    {
                        // array() gives the buffer's backing array; clear() only resets position
                        // and limit, so the bytes stay. The cast to Buffer binds the call to
                        // Buffer.clear.
                        byte[] nv21= cameraSource.frameBuffer.array();
                        ((Buffer) cameraSource.frameBuffer).clear();
                        // Each rotateNv21 call turns the frame 90 degrees clockwise, so
                        // ROTATION_90 gets one turn, ROTATION_180 two and ROTATION_270 three;
                        // ROTATION_0 keeps the frame as captured. The sizes passed swap between
                        // calls because every turn swaps the frame's sides.
                        int rotation= cameraSource.getRotation();

                        // rotate the frame according to the display rotation
                        switch(rotation)
                        {
                            // No break: after these two turns control falls into ROTATION_90 for
                            // the third, and the frame is back to width by height, which is what
                            // that case passes.
                            case Surface.ROTATION_270:
                                //180
                                nv21= rotateNv21(nv21,cameraSource.getPreviewSize().getWidth(),cameraSource.getPreviewSize().getHeight());
                                nv21= rotateNv21(nv21,cameraSource.getPreviewSize().getHeight(),cameraSource.getPreviewSize().getWidth());
                                //then 90 more
                            case Surface.ROTATION_90:
                                nv21= rotateNv21(nv21,cameraSource.getPreviewSize().getWidth(),cameraSource.getPreviewSize().getHeight());
                                break;
                            case Surface.ROTATION_180:
                                nv21= rotateNv21(nv21,cameraSource.getPreviewSize().getWidth(),cameraSource.getPreviewSize().getHeight());
                                nv21= rotateNv21(nv21,cameraSource.getPreviewSize().getHeight(),cameraSource.getPreviewSize().getWidth());
                                break;
                        }

                        // After the turns h holds the frame's width and w its height. With a 640
                        // by 480 preview, one or three turns leave a frame 480 wide and 640 tall,
                        // so h=480 and w=640; zero or two turns keep it 640 wide, and the swap
                        // below gives h=640 and w=480.
                        int w= cameraSource.getPreviewSize().getWidth(),h= cameraSource.getPreviewSize().getHeight();
                        if(rotation==Surface.ROTATION_0 || rotation==Surface.ROTATION_180)
                        {
                            w=cameraSource.getPreviewSize().getHeight();
                            h=cameraSource.getPreviewSize().getWidth();
                        }


                        // The shorter side grows equally at both ends to match the longer one; a
                        // 100 by 60 box gains 20 above and 20 below and becomes 100 by 100.
                        RectF boundingBox= new RectF(barcode.getBoundingBox());
                        //make square
                        if(boundingBox.width()>boundingBox.height())
                        {
                            float diff= boundingBox.width()-boundingBox.height();
                            boundingBox.top-=diff/2;
                            boundingBox.bottom+=diff/2;
                        }else if(boundingBox.width()<boundingBox.height())
                        {
                            float diff= boundingBox.height()-boundingBox.width();
                            boundingBox.left-=diff/2;
                            boundingBox.right+=diff/2;
                        }

                        // Every edge is then pushed out by 28% of the side, so the 100 by 100 box
                        // grows by 28 on each edge to 156 by 156 around the same centre.
                        float widthDiff= boundingBox.width()*0.28f,heightDiff= boundingBox.height()*0.28f;
                        boundingBox.left-=widthDiff;
                        boundingBox.right+=widthDiff;
                        boundingBox.top-=heightDiff;
                        boundingBox.bottom+=heightDiff;

                        // The box is clipped to the rotated frame, h across and w down; an edge
                        // past the frame is cut there, so the crop can end up non-square.
                        if(boundingBox.left<0) boundingBox.left=0;
                        if(boundingBox.right>h) boundingBox.right=h;
                        if(boundingBox.top<0) boundingBox.top=0;
                        if(boundingBox.bottom>w) boundingBox.bottom=w;

                        Size previewSize = cameraSource.getPreviewSize();
                        final int min = Math.min(previewSize.getWidth(), previewSize.getHeight());
                        final int max = Math.max(previewSize.getWidth(), previewSize.getHeight());

                        try {
                            // The rotated frame goes in with h as its first size and w as its
                            // second, the same bounds used by the clamp; the box's float edges and
                            // sizes are truncated to int. Any exception from cropping or bitmap
                            // creation is swallowed and leaves cropped null.
                            LuminanceCropper cropper = new LuminanceCropper(nv21,h,w,(int)boundingBox.left,(int)boundingBox.top,(int)boundingBox.width(),(int)boundingBox.height(),false);
                            int[] pixels=cropper.getPixels();
                            int width= cropper.getWidth();
                            int height= cropper.getHeight();


                            // A bitmap is built only when both sides are under 768 pixels. Larger
                            // crops leave cropped null.
                            if(height<768 && width<768)
                            {
                                cropped = Bitmap.createBitmap(pixels, 0, width, width, height, Bitmap.Config.ARGB_8888);
                            }

                        }catch (Exception e)
                        {

                        }


                    }
                    barcodeListener.onBarcodeDetected(id,barcode, cropped);
                }
            }
        });
        barcodeDetector.setProcessor(new MultiProcessor.Builder<>(barcodeFactory).build());

        // Reset on every call so a later successful start clears an earlier failure.
        detectorUnavailable=false;

        if (!barcodeDetector.isOperational()) {
            detectorUnavailable=true;
            // Note: The first time that an app using the barcode or face API is installed on a
            // device, GMS will download a native libraries to the device in order to do detection.
            // Usually this completes before the app is run for the first time.  But if that
            // download has not yet completed, then the above call will not detect any barcodes
            // and/or faces.
            //
            // isOperational() can be used to check if the required native libraries are currently
            // available.  The detectors will automatically become operational once the library
            // downloads complete on device.
            Log.w("GoogleCameraFragment", "Detector dependencies are not yet available.");

            // Check for low storage.  If there is low storage, the native library will not be
            // downloaded, so detection will not become operational.
            IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // Registering a null receiver returns the current sticky storage-low broadcast, or
            // null when none is held, so a non-null result means the device reported low storage.
            boolean hasLowStorage = getActivity().registerReceiver(null, lowstorageFilter) != null;

            // Both cases log the same event name; only the reason text tells low storage from an
            // unknown cause.
            if (hasLowStorage) {
                Analytics.getInstance().logEvent(getActivity().getApplicationContext(),"PROBLEM_LOADING_LIBRARY_1","NOT ENOUGH SPACE!");
            }
            else
            {
                Analytics.getInstance().logEvent(getActivity().getApplicationContext(),"PROBLEM_LOADING_LIBRARY_1","UNKNOWN!");
            }
            // Any Exception or Error from release is ignored so the listener is still notified.
            try {
                barcodeDetector.release();
            }catch (Exception | Error e)
            {

            }
            if(detectorListener!=null)
                detectorListener.onDetectorUnavailable();

            // No camera source is built on this path, so onResume has nothing to start.
            return;
        }
        cameraSource = new FocusableCameraSource.FocusableCameraSourceBuilder(getActivity().getApplicationContext(), barcodeDetector)
                .setPreferences(preferences)
                .setRequestedFps(15.0f)
                .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null)
                .build();
        cameraSource.activity= getActivity();
    }

    // Rotates an NV21 frame by 90 degrees clockwise; the chroma plane is filled from the end backwards.
    private byte[] rotateNv21(byte[] nv21,int oWidth,int oHeight)
    {
        // Input oWidth by oHeight comes out oHeight wide and oWidth tall, in full*3/2 bytes: the
        // luminance plane plus a chroma plane half its size. Output row i is input column i read
        // from the bottom row up; a 4 by 2 input with rows abcd and efgh gives luminance rows ea,
        // fb, gc, hd.
        int full = oWidth*oHeight;
        int pos = full*3/2;
        byte []nv = new byte[pos];
        int k = 0;
        for (int i=0; i<oWidth; i++) {
            for (int j=oHeight-1; j>=0; j--) {
                nv[k] = nv21[j*oWidth + i];
                k++;
            }
        }
        pos--;
        // Stepping i down by two from the last column visits each chroma pair once, starting at
        // the row's end, and j covers all oHeight/2 chroma rows; the two bytes of a pair keep
        // their order.
        for (int i = oWidth - 1; i > 0; i-=2) {
            for (int j = 0; j < oHeight/2; ++j) {
                int row = j*oWidth + full;
                nv[pos] = nv21[row + i];// u
                pos--;
                nv[pos] = nv21[row + (i-1)];//v
                pos--;
            }
        }
        return nv;
    }

    /**
     * Handles the requesting of the camera permission.
     */
    private void requestCameraPermission() {
        // Code 2 must equal the copy declared in onRequestPermissionsResult. When Android says no
        // rationale is needed, the request goes out at once; otherwise a dialog that cannot be
        // cancelled explains why and sends the same request from its OK button.
        final int RC_HANDLE_CAMERA_PERM = 2;
        Log.w("GoogleCameraFragment", "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[] { Manifest.permission.CAMERA };

        if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            return;
        }

        final Activity thisActivity = getActivity();
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
            }
        };
        new AlertDialog.Builder(thisActivity).setMessage(R.string.no_camera_permission).setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(rootView);
                    }
                }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroyView normally runs first and nulls preview, so the preview is destroyed here
        // only if it is still held.
        if (preview != null && !detectorUnavailable) {
            preview.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (preview != null && !detectorUnavailable) {
            preview.destroy();
            preview=null;
        }
    }

    /**
     * Maps the detector's format code to the app's enum; any code without a case here comes back
     * as QR_CODE.
     */
    public AppBarcodeFormat toFormat(Barcode barcode)
    {
        switch (barcode.format)
        {
            case Barcode.AZTEC:
                return AppBarcodeFormat.AZTEC;
            case Barcode.CODABAR:
                return AppBarcodeFormat.CODABAR;
            case Barcode.CODE_128:
                return AppBarcodeFormat.CODE_128;
            case Barcode.CODE_39:
                return AppBarcodeFormat.CODE_39;
            case Barcode.CODE_93:
                return AppBarcodeFormat.CODE_93;
            case Barcode.DATA_MATRIX:
                return AppBarcodeFormat.DATA_MATRIX;
            case Barcode.EAN_13:
                return AppBarcodeFormat.EAN_13;
            case Barcode.EAN_8:
                return AppBarcodeFormat.EAN_8;
            case Barcode.ITF:
                return AppBarcodeFormat.ITF;
            case Barcode.PDF417:
                return AppBarcodeFormat.PDF_417;
            case Barcode.QR_CODE:
                return AppBarcodeFormat.QR_CODE;
            case Barcode.UPC_A:
                return AppBarcodeFormat.UPC_A;
            case Barcode.UPC_E:
                return AppBarcodeFormat.UPC_E;
            default: return AppBarcodeFormat.QR_CODE;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without CameraStateListener gets no setCameraActive call from onResume.
        if(context instanceof CameraStateListener)
            callbacks= (CameraStateListener)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks= null;
    }

    /**
     * flashRequested is what startDetector receives for the torch; torchOn is the state last sent
     * by the menu item or toggleTorch.
     */
    boolean flashRequested =false,torchOn=false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar gets the transparent background and scan title only when the activity has
        // one; the cast needs an AppCompatActivity host.
        if(((AppCompatActivity) getActivity()).getSupportActionBar()!=null)
        {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.actionbar_transparent_background));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.camera_scan_title);
        }
        // Needed for onCreateOptionsMenu to run and add the capture menu that holds the light
        // item.
        setHasOptionsMenu(true);
        rootView= inflater.inflate(R.layout.fragment_camer, container,false);
        // Preferences must be loaded before startDetector, which passes them to the camera source
        // builder, and before onResume reads the touch-to-focus flag.
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());

        preview = rootView.findViewById(R.id.preview);
        viewfinder = rootView.findViewById(R.id.viewfinder);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        // With the permission already granted the detector starts now; otherwise it starts once
        // the grant arrives in onRequestPermissionsResult.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            startDetector(flashRequested);
        } else {
            requestCameraPermission();
        }

        scaleDetector= new ScaleGestureDetector(getActivity(),new ScaleListener());

        return rootView;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // torchOn flips even when no camera source exists, so the next press still alternates; the
        // torch itself changes only when a source exists.
        if (id == R.id.menu_light) {
            //toggle flash
            torchOn=!torchOn;
            if(cameraSource!=null)
            {
                cameraSource.setTorch(torchOn);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.capture, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * onScaleBegin returns true to claim the gesture, and onScale returns false so the detector
     * keeps accumulating movement; the factor read at the end covers the whole pinch. Spreading
     * the fingers from 200 to 300 pixels apart gives 1.5, applied once as the zoom.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if(cameraSource!=null)
                cameraSource.setZoom(detector.getScaleFactor());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        final int RC_HANDLE_CAMERA_PERM=2;
        // Any request code other than the 2 used by requestCameraPermission is only logged.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d("GoogleCameraFragment", "Got unexpected permission result: " + requestCode);
            return;
        }

        // An empty result array, which Android delivers when the request is interrupted, counts as
        // a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d("GoogleCameraFragment", "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            startDetector(flashRequested);
            return;
        }

        Log.e("GoogleCameraFragment", "Permission not granted: results len = " + grantResults.length +
                " MyResult code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // Pressing OK on the denial dialog finishes the host activity.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                getActivity().finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Camera")
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, listener)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the preview also drops the touch listener and releases the surface; onResume
        // installs a fresh listener.
        if (preview != null) {
            preview.stop();
            if(preview.getSurfaceView()!=null)
            {
                preview.getSurfaceView().setOnTouchListener(null);
                preview.releaseSurface();
            }
        }
    }

    /**
     * If starting throws an IOException the source is released and nulled, so later torch, zoom
     * and focus calls skip it, and later resumes do not start it again.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                preview.start(cameraSource,viewfinder);
            } catch (IOException e) {
                Log.e("GoogleCameraFragment", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Same toggle as the menu item; the returned state is the requested one even when no camera
     * source exists to apply it.
     */
    public boolean toggleTorch()
    {
        torchOn=!torchOn;
        if(cameraSource!=null)
        {
            cameraSource.setTorch(torchOn);
        }
        return torchOn;
    }

    /**
     * Restarts the camera.
     */
    @Override
    public void onResume() {
        // The host's resultShown flag is cleared, which requires a BarcodeCaptureActivity host,
        // and touch-to-focus is reloaded so a changed preference applies on return.
        super.onResume();

        ((BarcodeCaptureActivity)getActivity()).resultShown= false;
        touchToFocus = preferences.getBoolean("g_preferences_touch_to_focus",true);
        // Reports the camera as active when the host implements CameraStateListener.
        if(callbacks!=null) //on back press
            callbacks.setCameraActive(true,0);

        // startCameraSource does nothing when startDetector has not built a source yet, for
        // example while the permission request is still pending.
        if (preview != null  && !detectorUnavailable) {
            preview.start();
            startCameraSource();

            preview.getSurfaceView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Both results are computed before they are combined, so the focus handler
                    // sees each event even when the scale detector handled it. An exception is
                    // printed, and whatever was set before it still decides the return.
                    boolean scaled = false, focused = false;
                    try {
                        scaled = scaleDetector != null && scaleDetector.onTouchEvent(event);
                        focused = cameraSource != null && cameraSource.touchFocusHandler!=null && touchToFocus && cameraSource.touchFocusHandler.handleTouch(event);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    return scaled|| focused;
                }
            });
        }

        // The prompt is not shown when the detector could not be started.
        if(!detectorUnavailable && getActivity()!=null)
        {
            Handler h= new Handler();
            // The prompt is posted, so it runs after onResume returns. It is skipped if
            // the fragment has been detached by then.
            h.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity()!=null && isAdded())
                    {
                        // Any exception from the cast or from showPrompt is swallowed.
                        try {
                            ((BarcodeCaptureActivity) getActivity()).showPrompt();
                        }catch (Exception e)
                        {
                        }
                    }
                }
            });
        }
    }
}
