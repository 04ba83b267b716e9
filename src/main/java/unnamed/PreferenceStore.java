/*
 * Wraps a SharedPreferences to read ints and booleans with caller defaults, and forwards change
 * notifications to a PreferenceChangeListener, passing only the key. The constructor is
 * package-private, so instances come from code in this package such as PreferenceStoreFactory.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * The app's default shared preferences, as the panel reads them.
 */
public class PreferenceStore {
    private final SharedPreferences preferences;
    // Held here because SharedPreferences keeps its listeners only weakly
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Reports every changed key to the listener.
     */
    public void addPreferenceChangeListener(PreferenceChangeListener listener) {
        // The lambda drops the SharedPreferences argument and passes on just the changed key.
        changeListener = (sharedPreferences, key) -> listener.onPreferenceChanged(key);
        preferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    public interface PreferenceChangeListener {
        void onPreferenceChanged(String key);
    }
}
