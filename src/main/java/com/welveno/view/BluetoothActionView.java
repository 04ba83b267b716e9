/*
 * Bluetooth tile that holds a BluetoothController. On attach it shows the tile as on only when a
 * default adapter exists and is switched on.
 */
package com.welveno.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.BluetoothController;

/**
 * The Bluetooth tile, read from the system each time the panel is shown.
 */
public class BluetoothActionView extends TileView {
    public BluetoothController controller;

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new BluetoothController();
    }

    @Override
    protected void refresh() {
        // The null check comes first, so a device with no adapter shows the tile at alpha 0.3
        // instead of failing.
        enabled = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        showState();
    }
}
