/*
 * A RelativeLayoutClickAnimation with no press shrink (scale 1.0). Each time it turns visible it
 * plays an enter animation chosen by animationType.
 */
package com.welveno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;

import com.aybiphonex.ios.control.center.R;

/**
 * The panel's main layout: it enters as its animation type says when made visible, and hands a
 * swipe on to its swipe listener.
 */
public class ConstraintLayoutAnimation extends RelativeLayoutClickAnimation {
    // Enter animations by type: 0 from the left, 1 from the right, 2 from the bottom, 3 fade
    private static final int[] ENTER_ANIMATIONS = {R.anim.control_view_slide_left_in,
            R.anim.control_view_slide_right_in, R.anim.control_view_slide_up, R.anim.fade_in};
    /**
     * The default 3 is the fade; setAnimationType takes effect at the next entry.
     */
    private int animationType = 3;

    public ConstraintLayoutAnimation(Context context, AttributeSet attrs) {
        super(context, attrs, 1.0f);
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }

    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, since afterwards the view would already report VISIBLE.
        // Making an already visible view visible again does not replay the animation.
        boolean entering = visibility == VISIBLE && getVisibility() != VISIBLE;
        super.setVisibility(visibility);
        if (entering) {
            // Any value outside 0..2, for example 7 or -1, falls back to the fade.
            int type = animationType >= 0 && animationType < 3 ? animationType : 3;
            startAnimation(AnimationUtils.loadAnimation(getContext(), ENTER_ANIMATIONS[type]));
        }
    }

    public interface OnSwipeListener extends SwipeDetector.SwipeListener {
    }
}
