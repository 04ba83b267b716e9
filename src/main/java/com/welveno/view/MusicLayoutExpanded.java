/*
 * Music panel variant that works on the first active media session instead of the stored player.
 * Every call of refresh, playerPackage and control looks the session up anew through
 * MediaSessionManager, naming the notification listener component; no session is cached. When no
 * session is found, refresh leaves the panel's text as inflated and the buttons do nothing.
 */
package com.welveno.view;

import android.content.ComponentName;
import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welveno.service.MusicNotificationListener;
import com.aybiphonex.ios.control.center.R;

import java.util.List;

/**
 * The expanded music layout: the active media session's title and artist, and the three controls
 * through its transport controls. The sessions are read with this package's notification listener.
 */
public class MusicLayoutExpanded extends MusicPanelLayout {
    public MusicLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private MediaController session() {
        try {
            MediaSessionManager manager = (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
            List<MediaController> sessions = manager.getActiveSessions(
                    new ComponentName(getContext(), MusicNotificationListener.class));
            // Only the first controller in the returned list is used; an empty list gives null.
            return sessions.isEmpty() ? null : sessions.get(0);
        } catch (Throwable e) {
            return null;
        }
    }

    @Override
    protected void refresh() {
        MediaController session = session();
        MediaMetadata metadata = session == null ? null : session.getMetadata();
        if (metadata != null) {
            // A missing title or artist key gives null text. The artist view is found by id on
            // every refresh.
            title.setText(metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
            ((TextView) findViewById(R.id.music_artist)).setText(metadata.getString(MediaMetadata.METADATA_KEY_ARTIST));
        }
    }

    @Override
    protected String playerPackage() {
        MediaController session = session();
        // With no session, the empty name is passed on to the launch-intent lookup in onClick.
        return session == null ? "" : session.getPackageName();
    }

    @Override
    protected void control(int buttonId) {
        MediaController session = session();
        if (session == null) {
            return;
        }
        MediaController.TransportControls controls = session.getTransportControls();
        PlaybackState state = session.getPlaybackState();
        if (buttonId == R.id.music_previous) {
            controls.skipToPrevious();
        } else if (buttonId == R.id.music_next) {
            controls.skipToNext();
        } else if (state != null && state.getState() == PlaybackState.STATE_PLAYING) {
            controls.pause();
        } else {
            controls.play();
        }
    }

    public interface OnStartActivityListener extends TileView.CancelListener {
    }

    public interface OnControlMusicListener extends MusicPanelLayout.OnControlMusicListener {
    }
}
