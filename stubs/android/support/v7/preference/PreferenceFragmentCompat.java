// Stand-in for the support library's android.support.v7.preference.PreferenceFragmentCompat: the
// framework's PreferenceFragment, with the fields and the onCreatePreferences hook the settings
// screens use.
package android.support.v7.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class PreferenceFragmentCompat extends PreferenceFragment {
    public PreferenceManager preferenceManager;
    public View rootView;

    public abstract void onCreatePreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(this);
        // Called with no arguments, unlike the library, which passes the saved state and a root
        // key.
        onCreatePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
