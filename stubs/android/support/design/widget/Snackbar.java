// Stand-in for the support library's android.support.design.widget.Snackbar: makes a TransientBar
// with the app's short message at the bottom of the given view.
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

import com.aybiphonex.ios.control.center.R;

import unnamed.TransientBar;

public class Snackbar {
    public static TransientBar a(View view) {
        return new TransientBar((ViewGroup) view, view.getContext().getText(R.string.settings_saved));
    }
}
