/*
 * Base music panel that wires the title and the three buttons to itself in onFinishInflate and
 * fills the title on attach. A title tap starts the player's launch intent and asks the
 * start-activity listener to close the panel. A button tap goes through control and then asks the
 * control listener to reset its hide timer. Subclasses override refresh, playerPackage and control
 * to change where the name, package and commands come from.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welveno.activity.MusicPlayerSettings;
import com.welveno.customui.RelativeLayoutClickAnimation;
import com.aybiphonex.ios.control.center.R;

/**
 * The music panel: the name of the player stored under music_player, and previous, play-pause and
 * next buttons that send media key events. A tap on the name opens the player.
 */
public class MusicPanelLayout extends RelativeLayoutClickAnimation implements View.OnClickListener {
    protected TextView title;
    private TileView.CancelListener startActivityListener;
    private OnControlMusicListener controlMusicListener;

    public MusicPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = (TextView) findViewById(R.id.music_title);
        // Every listed id must exist in the inflated layout for its click listener to be set.
        for (int id : new int[] {R.id.music_title, R.id.music_previous, R.id.music_play, R.id.music_next}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    public void setOnStartActivityListener(TileView.CancelListener listener) {
        startActivityListener = listener;
    }

    public void setOnControlMusicListener(OnControlMusicListener listener) {
        controlMusicListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.music_title) {
            // A player with no launch intent starts nothing, yet the panel is still asked to
            // close.
            Intent intent = getContext().getPackageManager().getLaunchIntentForPackage(playerPackage());
            if (intent != null) {
                getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            if (startActivityListener != null) {
                startActivityListener.onCancelRequested();
            }
        } else {
            control(view.getId());
            if (controlMusicListener != null) {
                // The hide timer is reset only after a control press, because a title tap closes
                // the panel instead.
                controlMusicListener.resetHideTimer();
            }
        }
    }

    /**
     * Shows the player's name.
     */
    protected void refresh() {
        title.setText(MusicPlayerSettings.player(getContext(), "app", getContext().getString(R.string.music)));
    }

    protected String playerPackage() {
        return MusicPlayerSettings.player(getContext(), "package", "");
    }

    /**
     * Sends the media key of the pressed button.
     */
    protected void control(int buttonId) {
        // Any id other than previous and next maps to play-pause, so the play button needs no case
        // of its own; music_play gives KEYCODE_MEDIA_PLAY_PAUSE.
        int keyCode = buttonId == R.id.music_previous ? KeyEvent.KEYCODE_MEDIA_PREVIOUS
                : buttonId == R.id.music_next ? KeyEvent.KEYCODE_MEDIA_NEXT : KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // A down event followed by an up event makes up one full key press, as a hardware media
        // key sends it.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    public interface OnStartActivityListener extends TileView.CancelListener {
    }

    public interface OnControlMusicListener {
        void resetHideTimer();
    }
}
