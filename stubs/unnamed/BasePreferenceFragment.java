// Stand-in for the support library's preference fragment base: the framework's PreferenceFragment,
// with the fields and the onCreatePreferences hook the settings screens use.
package unnamed;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePreferenceFragment extends PreferenceFragment {
    public PrefManager preferenceManager;
    public View rootView;

    public abstract void onCreatePreferences();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PrefManager(this);
        onCreatePreferences();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }
}
