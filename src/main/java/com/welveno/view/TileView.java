/*
 * Base class of the panel's tiles. Subclasses set enabled in refresh, which runs on every attach,
 * and call showState to apply it. Launcher tiles override onFadedOut to call openApp. openApp
 * reads the saved package, falls back to the given intent, and then always notifies
 * startActivityListener.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.Toast;

import com.welveno.customui.RelativeLayoutClickAnimation;
import com.aybiphonex.ios.control.center.R;

/**
 * A tile of the panel. Switches show their state by alpha (1.0 on, 0.3 off); tiles that open an
 * app ask startActivityListener to close the panel.
 */
public class TileView extends RelativeLayoutClickAnimation {
    /**
     * Kept from the constructor so subclasses can use it for preference, package manager and
     * settings lookups.
     */
    public final Context context;
    /**
     * Starts false, so a tile that never sets it shows at alpha 0.3.
     */
    public boolean enabled;
    public CancelListener startActivityListener;

    public TileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnStartActivityListener(CancelListener listener) {
        startActivityListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    /**
     * Reads what the tile shows; runs each time the panel is added to the window.
     */
    protected void refresh() {
    }

    /**
     * Shows the state held in enabled.
     */
    public void showState() {
        setAlpha(enabled ? 1.0f : 0.3f);
    }

    /**
     * Runs at the end of the tile's fade out: shows the state, unless a tile does more.
     */
    public void onFadedOut() {
        showState();
    }

    /**
     * Opens the app whose package is stored under key, or defaultIntent when none is, and asks the
     * panel to close.
     */
    protected void openApp(String key, Intent defaultIntent) {
        String packageName = PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
        // Two cases lead to defaultIntent: no saved package, or a saved package with no launch
        // intent, such as an app that has been uninstalled.
        Intent intent = packageName == null ? null : context.getPackageManager().getLaunchIntentForPackage(packageName);
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the start work from a context that is not an activity.
            context.startActivity((intent != null ? intent : defaultIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Throwable e) {
            Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
        }
        // The listener runs even when the start failed, so the panel also closes after the toast.
        if (startActivityListener != null) {
            startActivityListener.onCancelRequested();
        }
    }

    public interface CancelListener {
        void onCancelRequested();
    }
}
