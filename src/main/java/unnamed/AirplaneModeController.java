/*
 * Only stores the Context passed in, for other code to reach the airplane-mode setting with.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context through which the panel reaches the airplane setting.
 */
public class AirplaneModeController {
    public final Context context;

    public AirplaneModeController(Context context) {
        this.context = context;
    }
}
