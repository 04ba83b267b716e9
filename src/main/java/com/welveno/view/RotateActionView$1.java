package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends the fade out of a RotateActionView click, then starts its fade in.
 */
public class RotateActionView$1 extends TileFadeListener {
    public RotateActionView$1(RotateActionView view, Animation fadeIn) {
        super(view, fadeIn);
    }
}
