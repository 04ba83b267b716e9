/*
 * Touch state machine shared by the click-animation views. DOWN stores the start point and shrinks
 * the view, and later events mark a swipe once the finger travels past the paging slop. UP or
 * CANCEL restores the scale and, for a finished swipe, reports its direction. The owning view sets
 * listener, which may be null.
 */
package com.welveno.customui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Follows the touches of one view. A press resets the panel's hide timer and scales the view to
 * pressedScale until it is released; a swipe is handed on as playAnimation: 0 toward the left,
 * 1 toward the right, 2 downward.
 */
public class SwipeDetector {
    private final View view;
    private final float pressedScale;
    private final int slop;
    SwipeListener listener;
    private float downX;
    private float downY;
    private boolean swiping;

    SwipeDetector(View view, float pressedScale) {
        this.view = view;
        this.pressedScale = pressedScale;
        slop = ViewConfiguration.get(view.getContext()).getScaledPagingTouchSlop();
    }

    /**
     * Follows one touch event; true once the touch has moved far enough to be a swipe.
     */
    boolean onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // These are stale on ACTION_DOWN but are only read on UP and CANCEL.
        float dx = event.getRawX() - downX;
        float dy = event.getRawY() - downY;
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            swiping = false;
            view.animate().scaleX(pressedScale).scaleY(pressedScale).setDuration(100);
            if (listener != null) {
                listener.resetHideTimer();
            }
        } else {
            // Sticky: once past the slop, the touch stays a swipe even if the finger comes back.
            swiping |= Math.hypot(dx, dy) > slop;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            view.animate().scaleX(1.0f).scaleY(1.0f).setDuration(100);
            // Examples: dx -80 with dy 20 gives 0, and dx 10 with dy 60 gives 2. dy -60 gives -1,
            // an upward swipe that is not reported. Ties go to the vertical branch.
            int direction = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 0 : 1) : (dy > 0 ? 2 : -1);
            if (action == MotionEvent.ACTION_UP && swiping && direction >= 0 && listener != null) {
                listener.playAnimation(direction);
            }
        }
        return swiping;
    }

    public interface SwipeListener {
        void resetHideTimer();

        void playAnimation(int animationType);
    }
}
