/*
 * Expanded flash control whose button forwards taps to the sibling flash tile and mirrors that
 * tile's enabled flag. The tile is looked up through the parent on every use, so this layout must
 * sit in the same parent as a view with id action_flash.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aybiphonex.ios.control.center.R;

/**
 * One large button for the flash tile's state: a tap clicks the tile, which switches the torch,
 * and the button shows the tile's state by alpha (1.0 on, 0.3 off).
 */
public class FlashLayoutExpanded extends FrameLayout {
    private View button;

    public FlashLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        button = findViewById(R.id.flash_button);
        button.setOnClickListener(view -> {
            // showState reads the tile's flag right after performClick has run the tile's click
            // listener.
            tile().performClick();
            showState();
        });
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The button is redrawn on each show, because the tile may have changed while this layout
        // was hidden.
        if (changedView == this && visibility == VISIBLE && button != null) {
            showState();
        }
    }

    private void showState() {
        button.setAlpha(tile().enabled ? 1.0f : 0.3f);
    }

    // The flash tile of the same panel
    private FlashActionView tile() {
        return (FlashActionView) ((View) getParent()).findViewById(R.id.action_flash);
    }
}
