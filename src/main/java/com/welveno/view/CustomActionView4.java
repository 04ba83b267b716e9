/*
 * Fixes the preference key to favorite_4, so every tap and refresh of this tile reads the package
 * saved under it.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tile of favourite app 4, stored under favorite_4.
 */
public class CustomActionView4 extends CustomActionView {
    public CustomActionView4(Context context, AttributeSet attrs) {
        super(context, attrs, "favorite_4");
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
