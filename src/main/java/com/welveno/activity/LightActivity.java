/*
 * Fills the screen with a white view, forces this window's brightness to maximum and finishes on
 * any tap.
 */
package com.welveno.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

/**
 * The screen as a light, for devices without a flash: white at full brightness; a tap closes it.
 */
public class LightActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View light = new View(this);
        light.setBackgroundColor(Color.WHITE);
        light.setOnClickListener(view -> finish());
        setContentView(light);
        // The override applies only to this window while it is shown; the system brightness
        // setting is untouched. It takes effect only when written back with setAttributes.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(attributes);
    }
}
