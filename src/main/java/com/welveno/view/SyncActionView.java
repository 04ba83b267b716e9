/*
 * Master sync tile that holds a SyncController. Each time it is attached, it shows whether
 * automatic sync is turned on globally.
 */
package com.welveno.view;

import android.content.ContentResolver;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.SyncController;

/**
 * The master sync tile, read from the system each time the panel is shown.
 */
public class SyncActionView extends TileView {
    public SyncController controller;

    public SyncActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new SyncController(context);
    }

    @Override
    protected void refresh() {
        enabled = ContentResolver.getMasterSyncAutomatically();
        showState();
    }
}
