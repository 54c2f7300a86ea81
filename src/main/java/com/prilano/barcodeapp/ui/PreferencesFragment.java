/*
 * Settings screen built from R.xml.preferences that reports to a host implementing
 * CameraStateListener. onResume sends state 1 through setCameraActive, and onDestroyView sends
 * detachView with id 1. The host is kept from onAttach only when the context implements the
 * interface, and is dropped in onDetach; at any other time these calls are skipped.
 */
package com.prilano.barcodeapp.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.camera.CameraStateListener;
import preference.BasePreferenceFragment;
import com.qrcodereaderpro.R;

public final class PreferencesFragment extends BasePreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The activity looks this tag up with findFragmentByTag so it does not open a second copy.
     */
    public static final String TAG = "d";

    private CameraStateListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CameraStateListener) {
            listener = (CameraStateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        addPreferencesFromResource(R.xml.preferences);

        // Registers for changes to the preference manager's shared preferences; the change
        // callback below does nothing.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


        // The cast assumes the host is an AppCompatActivity. The action bar is restyled and
        // retitled only when one exists.
        if(((AppCompatActivity)getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.actionbar_std_background));
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.prefs_screen_title);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.detachView(null, 1);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.setCameraActive(true, 1);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

    }


}
