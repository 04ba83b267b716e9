/*
 * Silent mode tile that reads the ringer mode through its RingerController's audioManager each
 * time it is attached.
 */
package com.welveno.view;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;

import unnamed.RingerController;

/**
 * The silent mode tile, read from the system each time the panel is shown.
 */
public class SilentActionView extends TileView {
    public RingerController controller;

    public SilentActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new RingerController(context);
    }

    @Override
    protected void refresh() {
        // Only RINGER_MODE_SILENT counts as on; vibrate mode shows the tile off, as normal mode
        // does.
        enabled = controller.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        showState();
    }
}
