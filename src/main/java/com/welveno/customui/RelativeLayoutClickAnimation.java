/*
 * Layout that feeds touches to a SwipeDetector both while they head for its children and when it
 * handles them itself. Once a touch turns into a swipe, the layout takes the touch away from the
 * child.
 */
package com.welveno.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A group that shrinks slightly while pressed and hands a swipe on to its swipe listener.
 */
public class RelativeLayoutClickAnimation extends RelativeLayout {
    private final SwipeDetector swipe;

    public RelativeLayoutClickAnimation(Context context, AttributeSet attrs) {
        this(context, attrs, 0.95f);
    }

    /**
     * Package-private so that ConstraintLayoutAnimation can pass 1.0 and skip the shrink.
     */
    RelativeLayoutClickAnimation(Context context, AttributeSet attrs, float pressedScale) {
        super(context, attrs);
        swipe = new SwipeDetector(this, pressedScale);
    }

    public void setOnSwipeListener(SwipeDetector.SwipeListener listener) {
        swipe.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true steals the gesture: the child gets ACTION_CANCEL and later events go to
        // onTouchEvent.
        return swipe.onTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A swipe is not also a click
        if (swipe.onTouch(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.onTouchEvent(event);
        return true;
    }

    public interface OnSwipeListener extends SwipeDetector.SwipeListener {
    }
}
