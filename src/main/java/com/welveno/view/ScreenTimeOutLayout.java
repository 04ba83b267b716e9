/*
 * Makes each child of this layout a timeout choice handled by onClick. With write access, the
 * child's tag is parsed and written to the system setting, and the listener is asked to show the
 * timeout panel. Without access, the listener is asked to hide.
 */
package com.welveno.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.welveno.activity.RequestPermissionActivity;

/**
 * The screen timeout choices; each child's tag holds its timeout in milliseconds. A choice writes
 * screen_off_timeout, or without write-settings access closes the panel and opens the permission
 * screen.
 */
public class ScreenTimeOutLayout extends LinearLayout implements View.OnClickListener {
    private OnFinishedSetTimeoutListener listener;

    public ScreenTimeOutLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are wired once after inflation, so a child added later gets no listener.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(this);
        }
    }

    public void setOnFinishedSetTimeoutListener(OnFinishedSetTimeoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (RequestPermissionActivity.canWriteSettings(getContext())) {
            Settings.System.putInt(getContext().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
                    Integer.parseInt((String) view.getTag()));
            if (listener != null) {
                listener.showTimeOutPanel();
            }
        } else if (listener != null) {
            // The panel closes so the permission screen shows
            listener.onHideRequested();
        }
    }

    public interface OnFinishedSetTimeoutListener {
        void showTimeOutPanel();

        void onHideRequested();
    }
}
