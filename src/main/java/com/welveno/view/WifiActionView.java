package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.WifiController;

/**
 * The Wi-Fi tile, read from the system when built.
 */
public class WifiActionView extends TileView {
    public WifiController controller;

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new WifiController(context);
        enabled = controller.wifiManager.isWifiEnabled();
        showState();
    }
}
