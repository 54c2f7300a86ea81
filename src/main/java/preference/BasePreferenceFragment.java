package preference;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * A support-library preference screen over the app's default shared preferences; subclasses add
 * their entries with addPreferencesFromResource.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }
}
