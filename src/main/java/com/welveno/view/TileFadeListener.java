/*
 * Listener for a tile's fade-out animation; only the end callback acts, while the start and repeat
 * callbacks do nothing.
 */
package com.welveno.view;

import android.view.animation.Animation;

/**
 * Ends a tile's fade out: starts the fade in, if any, and lets the tile show its new state.
 */
public class TileFadeListener implements Animation.AnimationListener {
    private final TileView tile;
    private final Animation fadeIn;

    public TileFadeListener(TileView tile, Animation fadeIn) {
        this.tile = tile;
        this.fadeIn = fadeIn;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null fade-in skips the second animation, but onFadedOut still runs, so launcher tiles
        // open their app either way.
        if (fadeIn != null) {
            tile.startAnimation(fadeIn);
        }
        tile.onFadedOut();
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
