/*
 * Expanded sound control with two paths. The slider maps between the music stream's volume steps
 * and a 0 to 255 range: on show the current volume is scaled up, and user drags are scaled down
 * and passed to the controller. The ringer buttons pick a mode by id and set it directly. A change
 * that enters or leaves silent first checks notification policy access. The parent must implement
 * TileView.CancelListener.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welveno.customui.VerticalSeekBar;
import com.aybiphonex.ios.control.center.R;

import unnamed.RingerController;

/**
 * A large music volume slider (0 to 255 scaled to the stream's steps) and buttons for the ringer
 * mode: normal, vibrate and silent. A change to or from silent needs notification policy access.
 */
public class SoundModeLayoutExpanded extends RelativeLayout implements VerticalSeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final int SEEK_BAR_MAX = 255;
    private final RingerController controller;
    private VerticalSeekBar seekBar;

    public SoundModeLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new RingerController(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = (VerticalSeekBar) findViewById(R.id.seekbar_volume_expanded);
        seekBar.setOnSeekBarChangeListener(this);
        for (int id : new int[] {R.id.ringer_normal, R.id.ringer_vibrate, R.id.ringer_silent}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (changedView == this && visibility == VISIBLE && seekBar != null) {
            // Integer scaling up: with 15 steps and volume 7, the progress is 7 * 255 / 15 = 119.
            seekBar.setProgress(controller.getVolume(AudioManager.STREAM_MUSIC) * SEEK_BAR_MAX
                    / controller.getMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    public void onClick(View view) {
        // Any id other than silent and vibrate selects normal.
        int mode = view.getId() == R.id.ringer_silent ? AudioManager.RINGER_MODE_SILENT
                : view.getId() == R.id.ringer_vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_NORMAL;
        boolean silent = mode == AudioManager.RINGER_MODE_SILENT
                || controller.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
        if (silent && !controller.isNotificationPolicyGranted()) {
            // A change to or from silent needs policy access: without it the panel closes and the
            // access screen opens, as the silent tile does
            ((TileView.CancelListener) getParent()).onCancelRequested();
            try {
                getContext().startActivity(new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Throwable throwable) {
                Toast.makeText(getContext(), R.string.application_not_found, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            // Any failure to set the mode is dropped, so the button then changes nothing.
            controller.audioManager.setRingerMode(mode);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onSeekBarStartTracking(VerticalSeekBar seekBar) {
    }

    @Override
    public void onSeekBarProgressChanged(VerticalSeekBar seekBar, int progress, boolean isUser) {
        if (isUser) {
            // Scaling down truncates: progress 119 with 15 steps gives 15 * 119 / 255 = 7, so the
            // volume only moves at step boundaries.
            controller.setVolume(controller.getMaxVolume(AudioManager.STREAM_MUSIC) * progress / SEEK_BAR_MAX);
        }
    }

    @Override
    public void onSeekBarStopTracking(VerticalSeekBar seekBar) {
    }
}
