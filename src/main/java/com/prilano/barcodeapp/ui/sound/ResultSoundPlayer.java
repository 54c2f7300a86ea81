package com.prilano.barcodeapp.ui.sound;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Beeps and vibrates when a result is shown, each only when its preference is on. The beep is a
 * system tone on the music stream, whose volume the activity's volume keys then set.
 */
public class ResultSoundPlayer {
    private static final int BEEP_MILLIS = 150;
    private static final long VIBRATE_MILLIS = 200L;

    private ToneGenerator toneGenerator;

    public ResultSoundPlayer(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Makes the tone generator ready; a second call while open keeps the one there is.
     */
    public void open() {
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        }
    }

    /**
     * Frees the tone generator; no beep sounds until open is called again.
     */
    public void close() {
        if (toneGenerator != null) {
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public void play(SharedPreferences preferences, Activity activity) {
        if (toneGenerator != null && preferences.getBoolean("g_preferences_play_beep", true)) {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
        }
        if (preferences.getBoolean("g_preferences_vibrate", true)) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
