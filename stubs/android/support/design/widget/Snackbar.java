// Stand-in for the design library's android.support.design.widget.Snackbar: makes a
// BaseTransientBottomBar with the app's short message at the bottom of the given view.
package android.support.design.widget;

import android.view.View;
import android.view.ViewGroup;

import com.aybiphonex.ios.control.center.R;

public class Snackbar {
    public static BaseTransientBottomBar a(View view) {
        // Uses the given view itself as the parent; the library's Snackbar.make searches upward
        // for a suitable parent.
        return new BaseTransientBottomBar((ViewGroup) view, view.getContext().getText(R.string.settings_saved));
    }
}
