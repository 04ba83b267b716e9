/*
 * Builds a PreferenceStore over PreferenceManager's default SharedPreferences for the given
 * Context, making a new wrapper on each call.
 */
package unnamed;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Makes the PreferenceStore over the default shared preferences, the ones the settings write.
 */
public class PreferenceStoreFactory {
    public static PreferenceStore create(Context context) {
        return new PreferenceStore(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
