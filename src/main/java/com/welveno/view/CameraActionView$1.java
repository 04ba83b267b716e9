package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends the fade out of a CameraActionView click, then starts its fade in.
 */
public class CameraActionView$1 extends TileFadeListener {
    public CameraActionView$1(CameraActionView view, Animation fadeIn) {
        super(view, fadeIn);
    }
}
