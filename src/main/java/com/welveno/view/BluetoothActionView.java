package com.welveno.view;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.AttributeSet;

import unnamed.BluetoothController;

/**
 * The Bluetooth tile, read from the system when built.
 */
public class BluetoothActionView extends TileView {
    public BluetoothController controller;

    public BluetoothActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new BluetoothController();
        enabled = BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled();
        showState();
    }
}
