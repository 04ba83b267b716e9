/*
 * Only stores the Context passed in, for other code to reach the sync setting with.
 */
package unnamed;

import android.content.Context;

/**
 * Holds the context through which the panel reaches the sync setting.
 */
public class SyncController {
    public final Context context;

    public SyncController(Context context) {
        this.context = context;
    }
}
