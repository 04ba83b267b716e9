/*
 * Only stores the Context passed in, for other code to reach the auto-rotation setting with.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context through which the panel reaches the auto-rotation setting.
 */
public class RotationController {
    public final Context context;

    public RotationController(Context context) {
        this.context = context;
    }
}
