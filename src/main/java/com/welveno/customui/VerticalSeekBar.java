/*
 * Custom-drawn vertical slider. Touches map the finger's height to 0..255; update then clamps and
 * stores the value, redraws, and notifies the listener only when the value changed. Tracking start
 * and stop are sent around each drag.
 */
package com.welveno.customui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical slider from 0 (bottom) to 255 (top). It reports the start of a drag, each change of
 * progress (isUser true from touch, false from setProgress) and the end of the drag.
 */
public class VerticalSeekBar extends View {
    private static final int MAX = 255;
    private final Paint paint = new Paint();
    private int progress;
    private OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        update(progress, false);
    }

    private void update(int value, boolean isUser) {
        // Clamped so that a drag past the top or bottom edge reads 255 or 0.
        value = Math.max(0, Math.min(MAX, value));
        // Equal values send nothing, so setProgress(0) on a fresh bar reports no change.
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onSeekBarProgressChanged(this, value, isUser);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track is white with alpha 0x66. The white fill then covers it from the bottom up to
        // progress/255 of the height.
        paint.setColor(0x66FFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.WHITE);
        // For height 400 and progress 51 the top edge is 400 - 400 * 51 / 255 = 320, filling the
        // bottom 80 pixels.
        canvas.drawRect(0, getHeight() - getHeight() * progress / (float) MAX, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The drag belongs to the slider, not to a swipe of the layouts around it
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onSeekBarStartTracking(this);
                }
                // Falls through: the touched point sets the progress
            case MotionEvent.ACTION_MOVE:
                // For height 510 and a touch at y 255: 255 * 255 / 510 = 127.5, which rounds to
                // 128.
                update(Math.round(MAX * (getHeight() - event.getY()) / getHeight()), true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onSeekBarStopTracking(this);
                }
                break;
            default:
                break;
        }
        // Always true, so the slider receives the whole drag.
        return true;
    }

    public interface OnSeekBarChangeListener {
        void onSeekBarStartTracking(VerticalSeekBar seekBar);

        void onSeekBarProgressChanged(VerticalSeekBar seekBar, int progress, boolean isUser);

        void onSeekBarStopTracking(VerticalSeekBar seekBar);
    }
}
