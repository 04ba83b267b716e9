/*
 * Linear layout whose toggle flips its visibility and fades in or out to match.
 */
package com.welveno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.aybiphonex.ios.control.center.R;

/**
 * A layout that toggle() switches between expanded (VISIBLE) and collapsed (GONE).
 */
public class ConstraintLayoutCollapseExpand extends LinearLayout {
    public ConstraintLayoutCollapseExpand(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        // INVISIBLE counts as collapsed here, so toggling from INVISIBLE expands. The visibility
        // changes before the animation starts.
        boolean expand = getVisibility() != VISIBLE;
        setVisibility(expand ? VISIBLE : GONE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), expand ? R.anim.fade_in : R.anim.fade_out));
    }
}
