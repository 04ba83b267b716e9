/*
 * A tile whose on or off state is read from WifiManager on every refresh, through the
 * WifiController built with the view, and then passed to showState.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.WifiController;

/**
 * The Wi-Fi tile, read from the system each time the panel is shown.
 */
public class WifiActionView extends TileView {
    public WifiController controller;

    public WifiActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new WifiController(context);
    }

    @Override
    protected void refresh() {
        enabled = controller.wifiManager.isWifiEnabled();
        showState();
    }
}
