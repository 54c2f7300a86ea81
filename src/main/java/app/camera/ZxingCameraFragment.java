/*
 * Hosts a barcode-scanning camera preview and routes each decode to a listener. On resume,
 * setupCamera builds cameraManager and finds the views, then opens the camera at once if the
 * preview surface exists or leaves that to surfaceCreated; initCamera builds the decode handler
 * and flushes any held result. Each decode arrives through a(Result, Bitmap, float), which marks
 * result points on the frame, shows it in the viewfinder and passes it to resultListener. The
 * surfaceReady flag, shared by setupCamera, the surface callbacks and onPause, decides who opens
 * the camera. onPause drops the handler so the next resume builds a new one.
 */
package app.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import barcode.result.ResultLinkType;
import camera.focus.TapToFocus;

import com.google.zxing.client.android.a.d;
import com.google.zxing.client.android.g;
import com.google.zxing.client.android.h;
import com.google.zxing.client.android.k;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.qrcodereaderpro.R;

import java.io.IOException;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Map;

import viewfinder.zxing.ViewfinderView;

public class ZxingCameraFragment extends Fragment implements SurfaceHolder.Callback, k {
    private static final String[] scanUris = {"http://zxing.appspot.com/scan", "zxing://scan/"};
    private static final Collection<ResultMetadataType> metadataTypes;

    static {
        metadataTypes = EnumSet.of(ResultMetadataType.ISSUE_NUMBER, ResultMetadataType.SUGGESTED_PRICE, ResultMetadataType.ERROR_CORRECTION_LEVEL,
                ResultMetadataType.POSSIBLE_COUNTRY);
    }

    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and onCreateView; setupCamera reads it
     * to choose between opening the camera at once and waiting for the surface callback.
     */
    private  boolean surfaceReady;
    private boolean torchEnabled;
    private TextView statusView;
    private ViewfinderView viewfinderView;
    private d cameraManager;
    private ResultLinkType linkType;
    private com.google.zxing.client.android.b_2 decodeHandler;
    private com.google.zxing.client.android.a_2 inactivityTimer;
    /**
     * Result waiting for a decode handler; sendDecodeResult sends it at most once and then clears
     * it.
     */
    private Result lastResult;
    /**
     * decodeHints, decodeFormats and characterSet reach the handler only through its constructor
     * in initCamera, so the values current at that moment are the ones it keeps.
     */
    private Map<DecodeHintType, ?> decodeHints;
    private Collection<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    View rootView;
    private View resultView;
    /**
     * Most recent decode, stored before any drawing; setupCamera clears it on every resume.
     */
    private Result lastRawResult;
    static boolean flagInitialized = false;

    boolean pending = false;
    String endDateText = "05 27 19:00:00 GMT+02:00 2015";
    String startDateText = "05 12 00:00:00 GMT+03:00 2015";
    private CameraStateListener stateListener;
    /**
     * Public and assigned by the host; either may be null, and each call site checks for that.
     */
    public ScanResultListener resultListener;
    public CameraReadyListener readyListener;
    public interface ScanResultListener  {
        public abstract void onScanResult(int errorCode, Result result, Bitmap barcode);
    }

    public interface CameraReadyListener  {
        public abstract void onCameraReady();
    }

    /**
     * Methods a through e implement k: they hand out the viewfinder, decode handler, cameraManager
     * and activity, and redraw the viewfinder on request.
     */
    @Override
    public h a() {
        return viewfinderView;
    }

    /**
     * Result points are drawn on the still unrotated frame before handleDecodedResult may rotate
     * it, so the marks use the same coordinates as the decoded points.
     */
    @Override
    public void a(Result rawResult, Bitmap barcode, float scaleFactor) {
        lastRawResult = rawResult;

        if (barcode != null) {
            // We have an image to draw the result points on
            drawResultPoints(barcode, scaleFactor, rawResult);
        }

        handleDecodedResult(rawResult, barcode);
    }

    /**
     * Null before initCamera first runs and again after onPause.
     */
    @Override
    public Handler b() {
        return decodeHandler;
    }

    @Override
    public d c() {
        return cameraManager;
    }

    @Override
    public void d() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    @Override
    public Activity e() {
        return getActivity();
    }

    /**
     * Marks the decoded points on barcode, scaled from decode coordinates: with scaleFactor 0.5 a
     * point at (200, 100) lands at (100, 50). The bitmap must be mutable for Canvas to draw on it;
     * a null or empty point array draws nothing.
     */
    private void drawResultPoints(Bitmap barcode, float scaleFactor,
                                  Result rawResult) {
        ResultPoint[] points = rawResult.getResultPoints();
        if (points != null && points.length > 0) {
            Canvas canvas = new Canvas(barcode);
            Paint paint = new Paint();
            paint.setColor(getResources().getColor(R.color.zxing_result_points));
            // Two points are joined by a 4px line; four points of a UPC-A or EAN-13 code become
            // two lines at the Paint's default hairline width; every other case is drawn as 10px
            // dots.
            if (points.length == 2) {
                paint.setStrokeWidth(4.0f);
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
            } else if (points.length == 4
                    && (rawResult.getBarcodeFormat() == com.google.zxing.BarcodeFormat.UPC_A || rawResult.getBarcodeFormat() == com.google.zxing.BarcodeFormat.EAN_13)) {
                // UPC-A / EAN-13 with four points: draw two lines
                drawLine(canvas, paint, points[0], points[1], scaleFactor);
                drawLine(canvas, paint, points[2], points[3], scaleFactor);
            } else {
                paint.setStrokeWidth(10.0f);
                for (ResultPoint point : points) {
                    // Null entries are skipped one by one rather than ending the loop.
                    if (point != null) {
                        canvas.drawPoint(scaleFactor * point.getX(),
                                scaleFactor * point.getY(), paint);
                    }
                }
            }
        }
    }
    /**
     * Skips the line when either endpoint is null; both endpoints are scaled by the same
     * scaleFactor.
     */
    private static void drawLine(Canvas canvas, Paint paint, ResultPoint a, ResultPoint b, float scaleFactor) {
        if (a != null && b != null) {
            canvas.drawLine(scaleFactor * a.getX(),
                    scaleFactor * a.getY(),
                    scaleFactor * b.getX(),
                    scaleFactor * b.getY(),
                    paint);
        }
    }
    /* handleDecodedResult - called every time we successfully decode
    */
    private void handleDecodedResult(Result rawResult, Bitmap barcode) {

        // Rotation applies only to this model: with cameraManager.a at 270 the frame is turned by
        // 180 degrees, while values of 90 or less leave it as it is.
        if (android.os.Build.MODEL != null && android.os.Build.MODEL.equalsIgnoreCase("Nexus 5X")) {
            if (barcode != null) {
                if (cameraManager.a > 90) {
                    int rotation = cameraManager.a - 90;
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotated = Bitmap.createBitmap(barcode, 0, 0, barcode.getWidth(), barcode.getHeight(), matrix, false);
                    // createBitmap may hand back the source itself, so the original is recycled
                    // only when a new bitmap was made; otherwise the bitmap passed on below would
                    // be recycled.
                    if (rotated != barcode) {
                        barcode.recycle();
                        barcode = rotated;
                    }
                }
            }
        }
        if (barcode != null) {
            viewfinderView.drawResultBitmap(barcode);
        }

        // Error code 0 goes with every result here; barcode may be null when no frame image came
        // with the decode.
        if (resultListener != null) {
            resultListener.onScanResult(0, rawResult, barcode);
        }

    }

    /**
     * Attaches an empty arguments bundle.
     */
    public static ZxingCameraFragment newInstance() {
        ZxingCameraFragment fragment = new ZxingCameraFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown when opening the camera fails; the OK button and cancelling each get a new g built
     * from the current activity.
     */
    private void showCameraError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.zxing_app_name));
        builder.setMessage(getString(R.string.zxing_msg_camera_framework_bug));
        builder.setPositiveButton(R.string.zxing_button_ok, new g(getActivity()));
        builder.setOnCancelListener(new g(getActivity()));
        builder.show();
    }
   /**
    * Maps the ZXing format of rawResult to the app enum constant of the same name; the default
    * branch turns any unlisted constant into QR_CODE. A null format makes the switch throw
    * NullPointerException.
    */
   public com.prilano.barcode.AppBarcodeFormat convertFormat(Result rawResult){

       com.prilano.barcode.AppBarcodeFormat format;

       switch (rawResult.getBarcodeFormat())
       {

           case UPC_E:
               format = com.prilano.barcode.AppBarcodeFormat.UPC_E;
               break;
           case UPC_A:
               format = com.prilano.barcode.AppBarcodeFormat.UPC_A;
               break;
           case EAN_8:
               format = com.prilano.barcode.AppBarcodeFormat.EAN_8;
               break;
           case EAN_13:
               format = com.prilano.barcode.AppBarcodeFormat.EAN_13;
               break;
           case UPC_EAN_EXTENSION:
               format = com.prilano.barcode.AppBarcodeFormat.UPC_EAN_EXTENSION;
               break;
           case CODE_128:

               format = com.prilano.barcode.AppBarcodeFormat.CODE_128;
               break;
           case CODE_93:

               format = com.prilano.barcode.AppBarcodeFormat.CODE_93;

               break;
           case RSS_14:

               format = com.prilano.barcode.AppBarcodeFormat.RSS_14;

               break;
           case RSS_EXPANDED:

               format = com.prilano.barcode.AppBarcodeFormat.RSS_EXPANDED;

               break;
           case DATA_MATRIX:

               format = com.prilano.barcode.AppBarcodeFormat.DATA_MATRIX;
               break;

           case QR_CODE:
               format = com.prilano.barcode.AppBarcodeFormat.QR_CODE;
               break;
           case AZTEC:
               format = com.prilano.barcode.AppBarcodeFormat.AZTEC;
               break;

           case PDF_417:

               format = com.prilano.barcode.AppBarcodeFormat.PDF_417;

               break;

           case ITF:
               format = com.prilano.barcode.AppBarcodeFormat.ITF;

               break;

           case MAXICODE:
               format = com.prilano.barcode.AppBarcodeFormat.MAXICODE;

               break;

           case CODABAR:

               format = com.prilano.barcode.AppBarcodeFormat.CODABAR;

               break;
           case CODE_39:
               format = com.prilano.barcode.AppBarcodeFormat.CODE_39;

               break;
           default:
               format = com.prilano.barcode.AppBarcodeFormat.QR_CODE;
               break;

       }
        return format;
    }


    private void sendDecodeResult(Bitmap barcode, Result rawResult)
    {
        // Without a handler the result is held in lastResult until initCamera creates one and
        // calls here again with nulls.
        if (decodeHandler == null) {
            lastResult = rawResult;
        } else {
            if (rawResult != null)
                lastResult = rawResult;
            if (lastResult != null) {
                // The message carries the held Result as its obj under the zxing_decode_succeeded
                // id; clearing lastResult afterwards keeps a later null call from sending it
                // twice.
                Message message = Message.obtain(decodeHandler, R.id.zxing_decode_succeeded, lastResult);
                decodeHandler.sendMessage(message);
            }
            lastResult = null;
        }
    }

    /**
     * Builds the decode handler only if none exists and reuses it otherwise. Failures from
     * cameraManager.a(surfaceHolder), whether IOException or any RuntimeException, are logged and
     * shown through showCameraError instead of propagating.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {

        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.a()) {
            Log.w("ZxingCameraFragment", "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            cameraManager.a(surfaceHolder);
            if (decodeHandler == null) {
                decodeHandler = new com.google.zxing.client.android.b_2(this, decodeFormats, decodeHints, characterSet, cameraManager);
            }
            // Flushes any result held in lastResult now that a handler exists.
            sendDecodeResult(null, null);

        } catch (IOException ioe) {
            Log.w("ZxingCameraFragment", ioe);
            showCameraError();
        } catch (RuntimeException e) {
            Log.w("ZxingCameraFragment", "Unexpected error initializing camera", e);
            showCameraError();
        }
    }

    /**
     * Called from every onResume; it needs rootView from onCreateView and an attached activity. A
     * new cameraManager is made each time, and the viewfinder and tap-to-focus are given that
     * instance.
     */
    public void setupCamera()
    {

        torchEnabled = false;

        cameraManager = new d(getActivity().getApplication(), getActivity());



        viewfinderView = rootView.findViewById(R.id.zxing_viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);


        resultView = rootView.findViewById(R.id.zxing_result_view);
       statusView = rootView.findViewById(R.id.zxing_status_view);

        decodeHandler = null;
        lastRawResult = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Locks the screen to portrait, either way up, while scanning.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

        SurfaceView surfaceView = rootView.findViewById(R.id.zxing_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (surfaceReady) {
            // The surface still exists, so surfaceCreated() won't be called; init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
        }

        TapToFocus tapToFocus = new TapToFocus(surfaceView, cameraManager, getActivity());
        // Read once per setup with a default of true, so a changed preference takes effect on the
        // next resume.
        final boolean touchToFocus = preferences.getBoolean("g_preferences_touch_to_focus", true);

        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // When enabled, exceptions from tapToFocus are swallowed and the event is always
                // consumed; when disabled, it passes on to other handlers.
                if (touchToFocus) {
                    try {
                        tapToFocus.onTouchEvent(event);
                    } catch (Exception e) {

                    }
                    return true;
                } else {
                    return false;
                }

            }

        });



        // inactivityTimer stays null if its constructor threw in onCreateView, so the Throwable
        // catch also covers the resulting NullPointerException.
        try {
            inactivityTimer.a(cameraManager);
        }
        catch (Throwable e)
        {

        }
        // Scan options restart from defaults for each session, with linkType set to NONE.
        linkType = ResultLinkType.NONE;
        decodeFormats = null;
        characterSet = null;
    }


     /**
      * Flips the flag, passes the new value to cameraManager.a(boolean) and returns it: a false
      * flag becomes true and true is returned. Requires setupCamera to have created cameraManager.
      */
     public boolean toggleTorch()
     {
         torchEnabled = !torchEnabled;
         cameraManager.a(torchEnabled);


         return torchEnabled;
     }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // stateListener is set only when the host context implements CameraStateListener;
        // otherwise it stays null and onResume skips it.
        if (context instanceof CameraStateListener) {
            stateListener = (CameraStateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        inflater.inflate(R.menu.capture, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The action bar, if present, gets a transparent background and the scan title.
        if (((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.actionbar_transparent_background));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.camera_scan_title);
        }
        this.setHasOptionsMenu(true);


        // Not attached to container here because the fragment manager adds the returned view
        // itself.
        rootView = inflater.inflate(R.layout.fragment_zxing_camera, container, false);


        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // A fresh view has no surface yet, so setupCamera will wait for surfaceCreated.
        surfaceReady = false;
        try {
            // A failing constructor is swallowed, leaving the field unchanged, null on first
            // creation, for the guarded calls later.
            inactivityTimer = new com.google.zxing.client.android.a_2(getActivity());
        }
        catch  (Throwable e)
        {

        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

   @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so nothing reports to an activity the fragment has left.
        stateListener = null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same toggle as toggleTorch, sharing torchEnabled so both paths stay in step.
        if (item.getItemId() == R.id.menu_light) {
            torchEnabled = !torchEnabled;
            cameraManager.a(torchEnabled);
            return true;
        }
            return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPause() {
        // The handler is dropped so the next setupCamera and initCamera build a fresh one for the
        // reopened camera.
        if (decodeHandler != null) {
            decodeHandler.a();
            decodeHandler = null;
        }
        try {
            inactivityTimer.a();
        }
        catch  (Throwable e)
        {

        }
        // Guarded because cameraManager is set only by setupCamera.
        if (cameraManager != null) {
            cameraManager.b();
        }
        // If the surface never arrived, the callback added in setupCamera is removed so a late
        // surfaceCreated cannot open the camera while paused; when the surface is ready the
        // callback stays, so surfaceDestroyed can still clear the flag.
        if (!surfaceReady) {
            SurfaceView surfaceView = rootView.findViewById(R.id.zxing_preview_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stateListener != null) {
            // Reports the camera active with id 0 before setup begins.
            stateListener.setCameraActive(true,0);

        }
        setupCamera();

        // Fires as soon as setupCamera returns, which can be before surfaceCreated has opened the
        // camera.
        if (readyListener != null)
        {
            readyListener.onCameraReady();
        }






    }


    /**
     * Size and format changes are ignored; the camera is opened only on surface creation.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; initCamera then throws IllegalStateException for it.
        if (holder == null) {
            Log.e("ZxingCameraFragment", "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        if (!surfaceReady) {
            surfaceReady = true;
            // The flag stops a second surfaceCreated from reopening the camera; initCamera also
            // returns early if the camera is already open.
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next setupCamera wait for a new surface instead of opening the camera on a
        // destroyed one.
        surfaceReady = false;
    }


}
