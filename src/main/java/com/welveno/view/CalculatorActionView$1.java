package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends the fade out of a CalculatorActionView click, then starts its fade in.
 */
public class CalculatorActionView$1 extends TileFadeListener {
    public CalculatorActionView$1(CalculatorActionView view, Animation fadeIn) {
        super(view, fadeIn);
    }
}
