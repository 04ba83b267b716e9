/*
 * Builds an IntentFilter for screen-on and screen-off broadcasts in its constructor. Callers
 * register a ScreenReceiver with that filter and set listener. The receiver is an inner class, so
 * it reads the monitor's current listener at each broadcast. With no listener set, the broadcast
 * is dropped, and any other action is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the screen turning on and off to its listener, once its receiver is registered.
 */
public class ScreenStateMonitor {
    public final Context context;
    public ScreenStateListener listener;
    public ScreenReceiver receiver;
    public final IntentFilter filter = new IntentFilter();

    public ScreenStateMonitor(Context context) {
        this.context = context;
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * Needs an enclosing monitor to be created, as in monitor.new ScreenReceiver().
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    }
}
