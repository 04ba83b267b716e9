package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends the fade out of a ClockActionView click, then starts its fade in.
 */
public class ClockActionView$1 extends TileFadeListener {
    public ClockActionView$1(ClockActionView view, Animation fadeIn) {
        super(view, fadeIn);
    }
}
