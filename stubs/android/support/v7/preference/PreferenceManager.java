// Stand-in for the support library's android.support.v7.preference.PreferenceManager: finds rows of
// a PreferenceFragmentCompat and hands out the default shared preferences.
package android.support.v7.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    private final PreferenceFragmentCompat fragment;

    PreferenceManager(PreferenceFragmentCompat fragment) {
        this.fragment = fragment;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Preference findPreference(String key) {
        // Searches the fragment's framework rows; the library's manager searches its own
        // PreferenceScreen.
        return (Preference) fragment.findPreference(key);
    }
}
