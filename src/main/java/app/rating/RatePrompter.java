/*
 * Manages a one-time rate prompt for a FragmentActivity: it shows a rate dialog once, opens the
 * app's store page, and decides whether to finish the activity after rating. The one-time check is
 * stored as a preference counter that persists across runs. Most lifecycle, container and message
 * hooks have empty bodies.
 */
package app.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.ratedialog.RateDialogLauncher;
import com.qrcodereaderpro.R;

public class RatePrompter {
    /**
     * Set only by setActivity.
     */
    FragmentActivity activity;
    boolean enabled = false;


    public void onBackPressed() {
    }


    // Shows the rate dialog only once, tracked by a counter in the default preferences.
    public boolean showRateIfNeeded(FragmentActivity activity) {
        // A missing counter reads as 0, so the first call on a fresh install passes.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getInt("show_rate_counter", 0) < 1) {
            // The counter is written before the dialog launches, so every later call returns false
            // even if the dialog is closed unrated.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("show_rate_counter", 1).apply();
            RateDialogLauncher.show(activity, activity.getResources().getString(R.string.app_name));
            return true;
        }
        return false;
    }


    public void dismissPrompt(Activity activity) {
        onDismiss(activity);
    }

    void onDismiss(Activity activity) {
    }


    public void onPromptActivity(Activity activity) {
    }


    /**
     * Returns false whatever the enabled field holds.
     */
    public boolean isEnabled() {
        return false;
    }


    public void setEnabled(boolean enabled) {

    }


    public void onResume() {

    }


    public void onPause() {

    }

    public boolean canShowPrompt() {
        return true;
    }

    public void onStart() {

    }

    public void onStop() {

    }

    /**
     * clearState runs before release; both bodies are empty.
     */
    public void dispose() {
        clearState();
        release();
    }

    public void release() {

    }

    public void clearContainer(ViewGroup container) {

    }


    public void setContainer(ViewGroup container) {

    }


    public void onActivityReady(FragmentActivity activity) {

    }

    public boolean setActivity(FragmentActivity activity, boolean hideBackButton, boolean hideRateButton) {
        this.activity = activity;
        // Returns false after storing the activity.
        return false;
    }


    public void openStore(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the web URL is tried instead.
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Any error from the web fallback is swallowed, so in that case nothing opens.
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Throwable ignored) {
            }
        }
    }

    public void setMessage(String message) {

    }


    public void onShown(FragmentActivity activity) {

    }


    public void onRestart() {

    }


    /**
     * Finishes when rated is set and rate is above 4, or whenever enabled is false; otherwise
     * it hands off to onPromptActivity. Since setEnabled leaves enabled at false, this call always
     * finishes the activity.
     */
    public void finishOrPrompt(FragmentActivity activity, boolean rated, float rate) {
        // A rate of exactly 4 does not count as high: rated true with rate 4.0 falls through to
        // the enabled check.
        if ((rated && rate > 4) || !enabled)
            activity.finish();
        else onPromptActivity(activity);
    }

    void clearState() {

    }

}
