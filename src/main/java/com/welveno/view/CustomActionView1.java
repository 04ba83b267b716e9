/*
 * Fixes the preference key to favorite_1, so every tap and refresh of this tile reads the package
 * saved under it.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile of favourite app 1, stored under favorite_1.
 */
public class CustomActionView1 extends CustomActionView {
    public CustomActionView1(Context context, AttributeSet attrs) {
        super(context, attrs, "favorite_1");
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
