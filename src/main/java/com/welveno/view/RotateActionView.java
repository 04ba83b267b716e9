/*
 * Auto-rotation tile that holds a RotationController. On each attach it reads the accelerometer
 * rotation setting into enabled.
 */
package com.welveno.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

import unnamed.RotationController;

/**
 * The auto-rotation tile, read from the system each time the panel is shown.
 */
public class RotateActionView extends TileView {
    public RotationController controller;

    public RotateActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new RotationController(context);
    }

    @Override
    protected void refresh() {
        // A missing setting reads as 0 and shows the tile off; only 1 counts as on.
        enabled = Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
        showState();
    }
}
