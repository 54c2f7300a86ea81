/*
 * Main scanning screen that shows one fragment at a time in camera_content: a Google Vision camera
 * first, ZXing when that detector is unavailable, plus result, history and preference screens.
 * Camera permission runs through requestCameraPermission, onRequestPermissionsResult and
 * showPermissionDialog with request codes 4 (ZXing) and 8 (Google); two flags set there are
 * consumed by onResume, which starts the matching camera. Scan callbacks turn a detection into a
 * BarcodeResult and either open a URL directly or push a ResultFragment, with resultShown blocking
 * duplicates. showFragment keeps a back stack of its own that onBackPressed unwinds, and uiHelper
 * is fed lifecycle, camera-state and back events.
 */
package com.prilano.barcodeapp.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.camera.CameraStateListener;
import app.camera.ZxingCameraFragment;
import app.rating.RatePrompter;
import com.ratedialog.RateDialogFragment;
import com.prilano.analytics.Analytics;
import com.prilano.android.result.ResultActionHandler;
import com.prilano.android.result.ResultTypeResolver;
import com.prilano.android.history.provider.HistoryProvider;
import com.prilano.barcodeapp.ui.drawer.NavigationDrawerFactory;
import com.prilano.barcodeapp.ui.drawer.NavigationDrawerHelper;
import com.prilano.barcodeapp.ui.sound.ResultSoundPlayer;
import com.prilano.barcodeapp.ui.camera.BarcodeCameraFragment;
import com.prilano.barcodeapp.ui.history.HistoryFragment;
import com.prilano.core.BarcodeResult;
import com.prilano.core.parsed.BarcodeType;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.zxing.Result;
import com.qrcodereaderpro.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class BarcodeCaptureActivity extends AppCompatActivity implements CameraStateListener, RateDialogFragment.RateDialogListener {

    /**
     * Set once a scan has been handled (URL opened or result screen shown) so that later
     * detections from a camera that is still running are ignored. It is cleared by resumeCamera,
     * showPreferences, showMainResult, the ZXing ready callback and a back press with an empty
     * custom stack.
     */
    public boolean resultShown = false;
    NavigationDrawerHelper navigationDrawer;
    SharedPreferences preferences;
    ResultSoundPlayer resultSoundPlayer;
    /**
     * Receives lifecycle, camera-state and back events; the rating dialog callbacks at the end of
     * the class pass the user's answer back to it.
     */
    RatePrompter uiHelper = new RatePrompter();
    BarcodeCameraFragment googleCamera = null;
    /**
     * Despite its name, this is a "retry ZXing on next resume" flag: it is set when the code-4
     * request comes back granted or when the user is sent to app settings, and onResume consumes
     * it once.
     */
    boolean zxingPermissionGranted = false;
    /**
     * Same role as zxingPermissionGranted, but for request code 8 and the Google Vision camera.
     */
    boolean googlePermissionGranted = false;

    @Override
    protected void onDestroy(){
        uiHelper.dispose();
        super.onDestroy();
    }
    //lifecycle methods
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // showFragment and onBackPressed use these collections without null checks, so they are
        // created before anything else.
        backStackFragments = new HashMap<>();
        backStackTags = new ArrayList<>();

        setContentView(R.layout.barcode_capture);

        Analytics.getInstance().start(getApplicationContext());
        Analytics.getInstance().trackScreen(getApplicationContext(), "MainScreen");

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        resultSoundPlayer = new ResultSoundPlayer(this);

        navigationDrawer = NavigationDrawerFactory.create(this, true);

        // Either starts the Google camera now or requests permission with code 8; in that case the
        // camera is started later from onResume.
        startCameraIfPermitted();

        boolean isRightToLeft = getResources().getBoolean(R.bool.is_right_to_left);
        uiHelper.setActivity(this, isRightToLeft, true);
        // Posted to this thread's queue so that onActivityReady runs only after onCreate and the
        // rest of the current message have finished.
        new Handler().post(new Runnable() { public void run() {
                uiHelper.onActivityReady(BarcodeCaptureActivity.this);
            } });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // The sound player is closed while paused and reopened in onResume; detachView with id 1
        // also reopens it.
        resultSoundPlayer.close();
    }


    public void onCameraPermissionPending(){}
    public void onCameraStopped() {}



    /**
     * On API 23 and above a missing permission leads to a request with code 8. Below 23 the camera
     * is started directly.
     */
    public void startCameraIfPermitted(){
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= 23) {
                requestCameraPermission( 8);
                this.onCameraPermissionPending();
            }else {
                this.startGoogleCamera();
            }
        }else {
            this.startGoogleCamera();
        }
    }


    // Request code 4 belongs to the ZXing camera, 8 to the Google Vision camera
    private void requestCameraPermission(int requestCode){
        final String [] permissions = new String[]{Manifest.permission.CAMERA};
        // When a rationale is due (the user denied before), the explanation dialog is shown first
        // and its OK button repeats the request; otherwise the system prompt is shown at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            this.showPermissionDialog(requestCode);
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant for code 4 or 8 only sets a flag; the camera is started in onResume when the
        // activity returns to the foreground. A denial or an empty result array falls through to
        // the explanation dialog.
        if (requestCode == 4) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                zxingPermissionGranted = true;
                return;
            }
        }else if(requestCode == 8) {
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                googlePermissionGranted = true;
                return;
            }
        }else {
            // Any other code is a fragment's own request, which that fragment answers.
            return;
        }
        // Reached only for codes 4 and 8 when the result was not a grant.
        showPermissionDialog(requestCode);
    }

    // Check for camera permission and start the barcode scanner
    @Override
    protected void onResume() {
        super.onResume();


        if (resultSoundPlayer != null) {
            resultSoundPlayer.open();
        }

        // Example: the user grants code 8, the callback sets googlePermissionGranted, this branch
        // starts the Google camera and clears the flag, so a later resume does not start it again.
        // ZXing is checked first if both flags are set.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)==PackageManager.PERMISSION_GRANTED) {
            if(zxingPermissionGranted) {
                Analytics.getInstance().trackEvent(getApplicationContext(), "LOAD_ZXING", "ZXINGLOADED");
                onCameraStopped();
                this.startZxingCamera();
                zxingPermissionGranted = false;
            }else if(googlePermissionGranted) {
                Analytics.getInstance().trackEvent(getApplicationContext(), "LOAD_GOOGLE_LIB", "LIB_LOADED");
                onCameraStopped();
                this.startGoogleCamera();
                googlePermissionGranted = false;
            }
        }else {
            // The flag is set but the permission is still missing, as when the user returns from
            // app settings without granting it. The dialog is shown again, and code 8 wins over 4.
            if (googlePermissionGranted || zxingPermissionGranted){
                int code = 4;
                if (googlePermissionGranted) code = 8;
                this.showPermissionDialog(code);
            }
        }
        uiHelper.onShown(BarcodeCaptureActivity.this);
    }

    /**
     * The dialog cannot be cancelled. OK either asks again or opens app settings, and Cancel
     * finishes the activity, so the screen cannot go on without the camera.
     */
    public void showPermissionDialog(final int requestCode){
        final String [] permissions = new String[]{Manifest.permission.CAMERA};
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After a denial, a false rationale means the system prompt will not appear again,
                // so only the settings page can grant the permission. The flag is set so that
                // onResume retries the camera, or shows this dialog again, when the user returns.
                if (ActivityCompat.shouldShowRequestPermissionRationale(BarcodeCaptureActivity.this, Manifest.permission.CAMERA)) {
                    ActivityCompat.requestPermissions(BarcodeCaptureActivity.this, permissions, requestCode);
                } else {

                    openAppSettings(BarcodeCaptureActivity.this);
                    if(requestCode == 4) {
                        zxingPermissionGranted = true;
                    }else if(requestCode == 8) {
                        googlePermissionGranted = true;
                    }
                }
            }
        };
        DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_pop_up_title)
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.button_cancel, noListener).setCancelable(false).show();
    }
    /**
     * Opens the system details page for this package. The flags start it outside this task and
     * keep it out of history and the recents list; returning resumes this activity, whose onResume
     * then checks the flags.
     */
    public void openAppSettings(Activity activity) {
        if(activity == null) return;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        activity.startActivity(intent);
    }
    //camera methods
    @Override
    public void attachView(ViewGroup group, int id) {
        // Only container id 3 is handled; any other id is ignored.
        if (id == 3) {
            prepareViewGroup(group);
        }
    }

    @Override
    public void detachView(ViewGroup group, int id) {
        // For id 3 the container is emptied and the prompt reset. Id 1 comes from
        // PreferencesFragment when its view is destroyed and only reopens the sound player, so
        // group may be null in that case.
        if (id == 3) {
            group.removeAllViews();
            uiHelper.onRestart();
            uiHelper.dismissPrompt(this);
        } else if (id == 1) {
            resultSoundPlayer.open();
        }
    }


    public void prepareViewGroup(ViewGroup group) {
        uiHelper.clearContainer(group);
        uiHelper.setContainer(group);
    }


    public boolean isAutoLoadEnabled() {
        // Defaults to false, so URLs are opened automatically only after the user turns this
        // preference on.
        return this.preferences.getBoolean("g_preferences_auto_load_link", false);
    }


    public void openStore() {
        uiHelper.openStore(this);
    }
    /**
     * Toggles the torch on whichever camera fragment is attached and returns the toggle result;
     * false if none is attached.
     */
    public boolean toggleTorch() {

        boolean torchEnabled = false;
        // The Google camera is checked first, and an instance that is no longer attached is
        // skipped.
        if (googleCamera != null && googleCamera.isAdded()) {
            torchEnabled =  googleCamera.toggleTorch();
        } else if (zxingCamera != null && zxingCamera.isAdded()) {
            torchEnabled =  zxingCamera.toggleTorch();
        }
        return torchEnabled;
    }
    @Override
    public void setCameraActive(boolean active, int id) {
        // Stores the state and refreshes the drawer. Ids 0, 1 and 2 end with uiHelper enabled
        // (PreferencesFragment reports 1 from onResume), id 3 leaves it disabled, and any other id
        // only updates the state and the drawer.
        cameraState = id;
        navigationDrawer.updateForState(id, this);
        if (id == 1 || id == 2) {
            uiHelper.onBackPressed();
            uiHelper.onResume();
        } else if (id == 0) {
            uiHelper.onPause();
            uiHelper.onStart();
        } else {
            if (id == 3) {
                uiHelper.setEnabled(false);
                uiHelper.onBackPressed();
                uiHelper.onResume();
            }
            return;
        }
        uiHelper.setEnabled(true);
    }




    //fragment methods
    public void showFragment(final Fragment fragment, final String tag, final String id,  boolean addToStack, final boolean reset) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (reset) {
            backStackTags.clear();
            backStackFragments.clear();
        }
        if (currentFragment != null && addToStack) {
            if (backStackTags.contains(tag) ) {
                backStackTags.remove(tag);
                backStackFragments.remove(tag);
            }
            backStackTags.add(currentTag);
            backStackFragments.put(currentTag, currentFragment);
        }
        transaction.replace(R.id.camera_content, fragment, tag);
        // commit only schedules the transaction, but currentFragment and currentTag are updated at
        // once, so the stack bookkeeping already refers to the requested fragment.
        transaction.commit();
        currentFragment = fragment;
        currentTag = tag;
    }
    public void showPreferences(){
        resultShown = false;
        // An attached preferences screen is left as it is, so repeated requests do not add copies.
        PreferencesFragment fragment = (PreferencesFragment) getSupportFragmentManager().findFragmentByTag(PreferencesFragment.TAG);
        if(fragment == null || !fragment.isAdded()) {
            fragment = new PreferencesFragment();
            showFragment(fragment, PreferencesFragment.TAG, "prefs", true,false);
        }

    }

    public void showMainResult(BarcodeResult result){
        resultShown = false;
        ResultFragment fragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag("MainResultFragment");

        if(fragment==null || !fragment.isAdded()) {

            // Shows the given result with its own timestamp and no image. It is pushed on the
            // custom stack so that back returns to the previous screen, and a null newInstance
            // shows nothing.
            fragment = ResultFragment.newInstance(result,null,true,result.getTimestamp());
            if(fragment != null) {
                showFragment(fragment, "MainResultFragment","result", true,false);
            }

        }
    }
    /**
     * Nothing is done for a null handler. The history entry is saved only after startActivity
     * succeeds; if no activity can open the URI or the launch is refused, handleFallback runs and
     * nothing is saved.
     */
    public void openUrlResult(BarcodeResult barcodeResult, ResultActionHandler resultType) {
        if (resultType != null) {
            String url = resultType.getUri().toString();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

            try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);
                HistoryProvider hp = new HistoryProvider(getApplicationContext());
                hp.save(this,barcodeResult, resultType);
                hp.commit();


            }catch (SecurityException  | ActivityNotFoundException e) {
                ResultActionHandler.handleFallback(this,intent, url);

            }
        }
    }

    public void showHistory() {
        HistoryFragment fragment = (HistoryFragment) getSupportFragmentManager().findFragmentByTag("HistoryFragment");
        if(fragment == null || !fragment.isAdded()) {
            fragment = HistoryFragment.newInstance();
            showFragment(fragment,"HistoryFragment", "history", true,false);
        }
    }


    public void startGoogleCamera() {
        // A new fragment and listener are made on each call. The listener uses the activity's
        // fields, so resultShown is shared with the ZXing path.
        googleCamera = BarcodeCameraFragment.newInstance();
        barcodeListener = new BarcodeCameraFragment.BarcodeListener() {
            @Override
            public void onBarcodeDetected(int id, Barcode barcode, Bitmap imageCopy) {

                BarcodeResult barcodeResult = new BarcodeResult(barcode.rawValue, null, googleCamera.toFormat(barcode));
                boolean showed = false;

                // Auto-load path: only a URI result is opened directly; any other type falls
                // through to the result screen below.
                if (isAutoLoadEnabled() && resultShown == false) {
                    ResultActionHandler resultType = ResultTypeResolver.resolve(BarcodeCaptureActivity.this, barcodeResult);
                    if (resultType.getType() == BarcodeType.URI) {
                        openUrlResult(barcodeResult, resultType);
                        resultShown = true;
                        showed = true;
                    }
                }
                if(showed == false) {
                    ResultFragment fragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag("MainResultFragment");
                    // A result screen is created only if no scan has been handled yet and none is
                    // attached, so a camera that keeps reporting the same code cannot open several
                    // screens. resultShown is set only once the fragment exists, so a null
                    // newInstance leaves scanning active.
                    if (resultShown == false && (fragment == null || !fragment.isAdded())) {
                        resultSoundPlayer.play(preferences, BarcodeCaptureActivity.this);
                        fragment = ResultFragment.newInstance(barcodeResult, imageCopy, false, System.currentTimeMillis());
                        if (fragment != null) {
                            resultShown = true;
                            // Pushed on the custom stack, so back from the result returns to the
                            // camera.
                            showFragment(fragment, "MainResultFragment", "result", true, false);
                        }
                    }
                }
           }
        };
        googleCamera.barcodeListener = barcodeListener;
        googleCamera.detectorListener = new BarcodeCameraFragment.DetectorUnavailableListener() {
            @Override
            public void onDetectorUnavailable() {
                // Falls back to ZXing with its own permission check (code 4). googleCamera is
                // cleared so that toggleTorch and resumeCamera use the ZXing fragment.
                BarcodeCaptureActivity.this.startZxingCameraIfPermitted();
                googleCamera = null;
            }
        };
        // Camera screens are never pushed, so back from the camera goes to the system handling in
        // onBackPressed.
        showFragment(googleCamera,"GoogleCameraFragment", "camera", false, false);

    }

    /**
     * Mirrors startCameraIfPermitted, but uses request code 4 and the ZXing camera.
     */
    public void startZxingCameraIfPermitted() {
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED) {
            if(Build.VERSION.SDK_INT >= 23) {
                requestCameraPermission( 4);
                this.onCameraPermissionPending();
            }else {
                this.startZxingCamera();
            }
        }else {
            this.startZxingCamera();
        }
    }
    public void showNewResultMessage() {
        uiHelper.setMessage(getResources().getString(R.string.reff_new_result));
    }
    public void startZxingCamera() {
        // Starting ZXing discards the whole custom back stack and the current fragment, so the
        // camera becomes the bottom screen with nothing beneath it.
        backStackFragments.clear();
        backStackTags.clear();
        currentFragment = null;
        currentTag = null;
        zxingCamera = ZxingCameraFragment.newInstance();
        zxingListener = new ZxingCameraFragment.ScanResultListener() {

            @Override
            public void onScanResult(int id, Result result, Bitmap imageCopy) {
                BarcodeResult barcodeResult = new BarcodeResult(result.getText(), null, zxingCamera.convertFormat(result));
                //Checking if auto url result type loading is turned on
                boolean showed = false;
                // Same decision path as the Google listener; only the source of the text and
                // format differs.
                if (isAutoLoadEnabled() && resultShown == false) {
                    ResultActionHandler resultType = ResultTypeResolver.resolve(BarcodeCaptureActivity.this, barcodeResult);
                    if (resultType.getType() == BarcodeType.URI) {
                        openUrlResult(barcodeResult,  resultType);
                        resultShown = true;
                        showed = true;
                    }
                }
                if(showed == false) {
                    ResultFragment fragment = (ResultFragment) getSupportFragmentManager().findFragmentByTag("MainResultFragment");
                    if (resultShown == false && (fragment == null || !fragment.isAdded())) {
                        resultSoundPlayer.play(preferences, BarcodeCaptureActivity.this);
                        fragment = ResultFragment.newInstance(barcodeResult, imageCopy, false, System.currentTimeMillis());
                        if (fragment != null) {
                            resultShown = true;
                            showFragment(fragment, "MainResultFragment", "result", true, false);
                        }
                    }
                }
            }
        };
        zxingCamera.resultListener = zxingListener;
        zxingCamera.readyListener = new ZxingCameraFragment.CameraReadyListener() {
            @Override
            public void onCameraReady() {
                // Each time the ZXing camera reports ready, scanning is re-armed and the prompt is
                // offered.
                resultShown = false;
                showPrompt();
            }
        };
        showFragment(zxingCamera,"ZxingCameraFragment", "camera", false, false);


    }
    public void showPrompt() {
        uiHelper.onPromptActivity(this);
    }
    public void resumeCamera() {
        // Re-arms scanning and, if the remaining camera is not attached, shows it again with ZXing
        // preferred. reset=true empties the custom back stack.
        resultShown = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (zxingCamera != null) {
            if (zxingCamera.isAdded()) {
                return;
            }
            showFragment(zxingCamera,"ZxingCameraFragment", "camera", false, true);
        }else if (googleCamera != null) {
            if (googleCamera.isAdded()) {
                return;
            }
            showFragment(googleCamera,"GoogleCameraFragment", "camera", false, true);
        }

        transaction.commit();
    }
    public boolean isBackHandled() {
         // True when uiHelper showed the rating prompt; onBackPressed then consumes the press.
         return uiHelper.showRateIfNeeded(this);
    }
    public boolean isUiVisible() {
        return uiHelper.isEnabled();
    }
    public boolean isUiLocked() {
        return uiHelper.canShowPrompt();
    }


//fragment back stack
    @Override
    public void onBackPressed () {

        // Back handling order: an open drawer is closed first, then the custom stack is popped,
        // and only when that stack is empty does the press go to the rating check and then to the
        // system.
        if(navigationDrawer != null && navigationDrawer.drawerLayout != null && navigationDrawer.drawerView != null && navigationDrawer.drawerLayout.isDrawerOpen(navigationDrawer.drawerView)) {
            navigationDrawer.drawerLayout.closeDrawer(navigationDrawer.drawerView);
            return;
        }

        if (backStackFragments.size() > 0) {
            String lastTag = backStackTags.remove(backStackTags.size() - 1);
            // The popped fragment is shown with addToStack false, so the screen being left is not
            // pushed again.
            showFragment(backStackFragments.remove(lastTag), lastTag, "", false,false);
        } else {
            resultShown = false;
            // The rating check runs only when the fragment manager's own back stack is empty,
            // where the default handling would finish the activity.
            if(getSupportFragmentManager().getBackStackEntryCount()==0) {

                uiHelper.onStop();

                if(isBackHandled()) {
                    return;
                }
            }

            try {
                super.onBackPressed();
            } catch (IllegalStateException ex) {
                // If super.onBackPressed throws IllegalStateException, the attached camera
                // fragment is removed with commitAllowingStateLoss and back is tried once more.
                // Both failures are reported to analytics.
                if(googleCamera != null && googleCamera.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(googleCamera).commitAllowingStateLoss();
                }else if (zxingCamera != null && zxingCamera.isAdded()) {
                    getSupportFragmentManager().beginTransaction().remove(zxingCamera).commitAllowingStateLoss();
                }
                try {
                    super.onBackPressed();
                }catch (IllegalStateException ex1) {
                    Analytics.getInstance().trackError(getApplicationContext(),"!Crash on back 1", ex1);
                }
                Analytics.getInstance().trackError(getApplicationContext(),"Crash on back", ex);
            }
        }

    }


    //rate UI
    @Override
    public void onRatingSubmitted(float rating) {
        // The rating dialog's answer goes to uiHelper; choosing later passes false with a rating
        // of 0.
        uiHelper.finishOrPrompt(BarcodeCaptureActivity.this, true, rating);
    }

    @Override
    public void onRateLater() {
        uiHelper.finishOrPrompt(BarcodeCaptureActivity.this, false, 0);
    }
    //ui
    static boolean launched;


    BarcodeCameraFragment.BarcodeListener barcodeListener;
    ZxingCameraFragment.ScanResultListener zxingListener;
    Fragment currentFragment;
    String currentTag;
    /**
     * Maps each pushed tag to its fragment, while backStackTags keeps the push order.
     * onBackPressed checks this map's size and pops the list, so the two must change together.
     */
    HashMap<String, Fragment> backStackFragments;
    ArrayList<String> backStackTags;

    ZxingCameraFragment zxingCamera;
    /**
     * Last id passed to setCameraActive; it is 0 until the first call.
     */
    int cameraState = 0;

}
