/*
 * Fixes the preference key to favorite_3, so every tap and refresh of this tile reads the package
 * saved under it.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile of favourite app 3, stored under favorite_3.
 */
public class CustomActionView3 extends CustomActionView {
    public CustomActionView3(Context context, AttributeSet attrs) {
        super(context, attrs, "favorite_3");
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
