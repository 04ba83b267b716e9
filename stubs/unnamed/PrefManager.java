// Stand-in for the support library's preference manager: finds rows of a BasePreferenceFragment and
// hands out the default shared preferences.
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.preference.Preference;

public class PrefManager {
    private final BasePreferenceFragment fragment;

    PrefManager(BasePreferenceFragment fragment) {
        this.fragment = fragment;
    }

    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public Preference findPreference(String key) {
        return (Preference) fragment.findPreference(key);
    }
}
