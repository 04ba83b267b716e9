/*
 * Image view that feeds every touch to a SwipeDetector, which shrinks it to 0.95 while pressed and
 * reports swipes to the listener given to setOnSwipeListener.
 */
package com.welveno.customui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An image that shrinks slightly while pressed and hands a swipe on to its swipe listener.
 */
public class ImageViewClickAnimation extends AppCompatImageView {
    /**
     * Field initializers run after the super constructor, so getContext() is ready for the
     * detector.
     */
    private final SwipeDetector swipe = new SwipeDetector(this, 0.95f);

    public ImageViewClickAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeListener(SwipeDetector.SwipeListener listener) {
        swipe.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A swipe is not also a click
        if (swipe.onTouch(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        super.onTouchEvent(event);
        // Always true, so the view receives the rest of the gesture even when it is not clickable.
        return true;
    }

    public interface OnSwipeListener extends SwipeDetector.SwipeListener {
    }
}
