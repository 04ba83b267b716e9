// Stand-in for the design library's android.support.design.widget.SnackbarManager: one bar shows at
// a time, the next one waits, and a shown bar is dismissed when its duration runs out.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SnackbarManager {
    private static SnackbarManager instance;

    public final Object lock = new Object();
    public final Handler handler = new Handler(Looper.getMainLooper(), message -> {
        timeout((SnackbarRecord) message.obj);
        return true;
    });
    public SnackbarRecord current;
    public SnackbarRecord next;

    public static synchronized SnackbarManager getInstance() {
        if (instance == null) {
            instance = new SnackbarManager();
        }
        return instance;
    }

    public boolean isCurrent(Callback callback) {
        return current != null && current.callback == callback;
    }

    public boolean isNext(Callback callback) {
        return next != null && next.callback == callback;
    }

    /**
     * Posts the timeout of a shown record: -1 is short (1.5 s), 0 long (2.75 s), above 0 that many
     * milliseconds, -2 never.
     */
    public void scheduleTimeout(SnackbarRecord record) {
        if (record.duration == -2) {
            return;
        }
        long delay = record.duration > 0 ? record.duration : record.duration == 0 ? 2750 : 1500;
        handler.removeCallbacksAndMessages(record);
        handler.sendMessageDelayed(Message.obtain(handler, 0, record), delay);
    }

    /**
     * Asks the record's bar to dismiss itself; the bar reports back through onDismissed.
     */
    public boolean cancel(SnackbarRecord record, int event) {
        handler.removeCallbacksAndMessages(record);
        record.callback.dismiss(event);
        return true;
    }

    public void showNext() {
        if (next != null) {
            current = next;
            next = null;
            current.callback.show();
        }
    }

    void onShown(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                scheduleTimeout(current);
            }
        }
    }

    void onDismissed(Callback callback) {
        synchronized (lock) {
            if (isCurrent(callback)) {
                current = null;
                showNext();
            }
        }
    }

    private void timeout(SnackbarRecord record) {
        synchronized (lock) {
            // Here only the current record times out; the library's manager also cancels the next
            // record when its timeout fires.
            if (current == record) {
                cancel(record, 2);
            }
        }
    }

    public interface Callback {
        void show();

        void dismiss(int event);
    }

    public static class SnackbarRecord {
        public int duration;
        /**
         * Held directly, whereas the library's record holds its callback through a WeakReference,
         * so a queued bar here stays reachable.
         */
        final Callback callback;

        public SnackbarRecord(int duration, Callback callback) {
            this.duration = duration;
            this.callback = callback;
        }
    }
}
