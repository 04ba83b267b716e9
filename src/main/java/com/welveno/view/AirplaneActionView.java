/*
 * Airplane mode tile that creates its AirplaneModeController once. On each attach it reads the
 * global airplane setting into enabled and applies it as alpha.
 */
package com.welveno.view;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;

import unnamed.AirplaneModeController;

/**
 * The airplane mode tile, read from the system each time the panel is shown.
 */
public class AirplaneActionView extends TileView {
    public AirplaneModeController controller;

    public AirplaneActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new AirplaneModeController(context);
    }

    @Override
    protected void refresh() {
        // A missing setting reads as 0, so the tile shows off; only the value 1 counts as on.
        enabled = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
        showState();
    }
}
