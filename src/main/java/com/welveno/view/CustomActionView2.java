/*
 * Fixes the preference key to favorite_2, so every tap and refresh of this tile reads the package
 * saved under it.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile of favourite app 2, stored under favorite_2.
 */
public class CustomActionView2 extends CustomActionView {
    public CustomActionView2(Context context, AttributeSet attrs) {
        super(context, attrs, "favorite_2");
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
