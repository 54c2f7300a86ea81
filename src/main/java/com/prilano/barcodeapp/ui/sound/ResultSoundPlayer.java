package com.prilano.barcodeapp.ui.sound;

import android.app.Activity;
import android.content.SharedPreferences;

public class ResultSoundPlayer {
    public ResultSoundPlayer(Activity activity) {
    }

    public void open() {
    }

    public void close() {
    }

    public void play(SharedPreferences preferences, Activity activity) {
    }
}
