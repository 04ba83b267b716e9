/*
 * Reads the maximum and current volume of any stream through AudioManager, but setVolume always
 * writes STREAM_MUSIC. It passes flags 0, so no volume UI is shown. It also reports
 * notification-policy access, on which silent mode depends.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

/**
 * The music volume and the ringer mode.
 */
public class RingerController {
    public final Context context;
    public final AudioManager audioManager;

    public RingerController(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public int getMaxVolume(int stream) {
        return audioManager.getStreamMaxVolume(stream);
    }

    public int getVolume(int stream) {
        return audioManager.getStreamVolume(stream);
    }

    public void setVolume(int volume) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Whether the ringer may enter silent mode: true below API 23.
     */
    public boolean isNotificationPolicyGranted() {
        // The API check comes first, so isNotificationPolicyAccessGranted, which was added in API
        // 23, is never called on older releases.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).isNotificationPolicyAccessGranted();
    }
}
