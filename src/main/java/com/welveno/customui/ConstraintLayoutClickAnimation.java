/*
 * A RelativeLayoutClickAnimation with the default 0.95 press scale. Its nested OnSwipeListener
 * only extends SwipeDetector.SwipeListener, so any implementation fits setOnSwipeListener.
 */
package com.welveno.customui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A group of controls that shrinks slightly while pressed and hands a swipe on to its swipe
 * listener.
 */
public class ConstraintLayoutClickAnimation extends RelativeLayoutClickAnimation {
    public ConstraintLayoutClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnSwipeListener extends SwipeDetector.SwipeListener {
    }
}
