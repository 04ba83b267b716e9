/*
 * Clock tile whose fade-out end opens its app through openApp instead of only showing its state.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;
import android.util.AttributeSet;

/**
 * The clock tile: opens the app stored under clock_app, or the system's default clock.
 */
public class ClockActionView extends TileView {
    public ClockActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFadedOut() {
        // With no usable clock_app, the show-alarms action starts; a failure shows a toast.
        openApp("clock_app", new Intent(AlarmClock.ACTION_SHOW_ALARMS));
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
