package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends the fade out of a SilentActionView click, then starts its fade in.
 */
public class SilentActionView$1 extends TileFadeListener {
    public SilentActionView$1(SilentActionView view, Animation fadeIn) {
        super(view, fadeIn);
    }
}
