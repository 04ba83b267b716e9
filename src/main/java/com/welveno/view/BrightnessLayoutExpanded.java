/*
 * Vertical slider that sets screen brightness through BrightnessController. Each time this layout
 * itself becomes visible, the slider is set to the controller's current brightness. User drags
 * pass their progress to the controller only while write-settings access is granted; otherwise
 * they call the hide listener. The slider is found in onFinishInflate, which must happen before
 * visibility changes can update it.
 */
package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.welveno.activity.RequestPermissionActivity;
import com.welveno.customui.VerticalSeekBar;
import com.aybiphonex.ios.control.center.R;

import unnamed.BrightnessController;

/**
 * A large brightness slider. Without write-settings access a drag asks the panel to hide and
 * opens the permission screen.
 */
public class BrightnessLayoutExpanded extends RelativeLayout implements VerticalSeekBar.OnSeekBarChangeListener {
    private final BrightnessController controller;
    private VerticalSeekBar seekBar;
    private OnStartPermissionBrightnessListener listener;

    public BrightnessLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new BrightnessController(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (VerticalSeekBar) findViewById(R.id.seekbar_brightness_expanded);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnStartPermissionBrightnessListener(OnStartPermissionBrightnessListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // The changedView check ignores visibility changes of ancestors. The null check covers a
        // change that arrives before inflation has finished.
        if (changedView == this && visibility == VISIBLE && seekBar != null) {
            seekBar.setProgress(controller.getBrightness());
        }
    }

    @Override
    public void onSeekBarStartTracking(VerticalSeekBar seekBar) {
    }

    @Override
    public void onSeekBarProgressChanged(VerticalSeekBar seekBar, int progress, boolean isUser) {
        // Progress set from code, as in onVisibilityChanged, is skipped, so showing the panel
        // never writes the brightness back.
        if (isUser) {
            if (RequestPermissionActivity.canWriteSettings(getContext())) {
                controller.setBrightness(progress);
            } else if (listener != null) {
                listener.onHideRequested();
            }
        }
    }

    @Override
    public void onSeekBarStopTracking(VerticalSeekBar seekBar) {
        // Tracking is ended on the controller whenever a drag stops, whether or not any brightness
        // was written.
        controller.setTracking(false);
    }

    public interface OnStartPermissionBrightnessListener {
        void onHideRequested();
    }
}
