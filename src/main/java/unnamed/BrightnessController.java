/*
 * Reads and writes the Settings.System brightness through a ContentResolver, returning 0 when no
 * value is stored. The tracking flag limits the manual-mode write to the first setBrightness after
 * the flag is cleared. setTracking(false) rearms that write, and setTracking(true) skips it.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the screen brightness (0 to 255). The first write of a drag switches the
 * brightness mode to manual.
 */
public class BrightnessController {
    private final ContentResolver resolver;
    private boolean tracking;

    public BrightnessController(Context context) {
        resolver = context.getContentResolver();
    }

    public int getBrightness() {
        return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 0);
    }

    public void setBrightness(int brightness) {
        if (!tracking) {
            tracking = true;
            Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
        // The value is written as given, after the mode write on the first call.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    public void setTracking(boolean tracking) {
        this.tracking = tracking;
    }
}
