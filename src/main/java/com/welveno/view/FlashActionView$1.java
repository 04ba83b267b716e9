package com.welveno.view;

/**
 * Shows the flash tile's new state when its click animation ends.
 */
public class FlashActionView$1 extends TileFadeListener {
    public FlashActionView$1(FlashActionView view) {
        super(view, null);
    }
}
