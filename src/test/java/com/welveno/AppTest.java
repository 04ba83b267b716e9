/*
 * Base class for the Robolectric tests. Its static helpers reach the running Application, its
 * default SharedPreferences, the queue of started activities and the views held by the shadow
 * window manager. openPanel relies on an order of steps. The service adds its handle window, a
 * down touch on the newest view opens the panel, and after a second of looper time the panel is
 * the newest view.
 */
package com.welveno;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.welveno.service.ControlCenterService;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.ControlCenterLayout;

import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: the app, its preferences, started activities, installed apps, the
 * window manager's views and the panel as the service opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * Pops the next activity start, or returns null when none is queued, so each start is seen by
     * only one call.
     */
    protected static Intent next() {
        return shadowOf(app()).getNextStartedActivity();
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Advances the main looper clock by the given seconds, running any delayed work that falls due
     * in that time.
     */
    protected static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /** Installs a launchable app. */
    protected static void installApp(String packageName, String label, int versionCode) {
        // Installing the same package again with a new versionCode replaces its info; the
        // companion test relies on this to go from 22 to 23.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        // The activity gets MAIN and LAUNCHER in its filter, so launcher queries list it, with the
        // label set on both the application and the activity.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    protected static List<View> windowViews() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(WindowManager.class))).getViews();
    }

    protected static ControlCenterService startService() {
        // Only create runs; onStartCommand does not, so no start intent plays a part.
        return Robolectric.buildService(ControlCenterService.class).create().get();
    }

    /** Opens the panel as a touch on the service's handle does. */
    protected static ControlCenterLayout openPanel(ControlCenterService service) {
        // The window list is read fresh each time because the touch adds a view; a
        // ClassCastException means the newest view is not a panel.
        touch(windowViews().get(windowViews().size() - 1), MotionEvent.ACTION_DOWN, 0, 0);
        idle(1);
        return (ControlCenterLayout) windowViews().get(windowViews().size() - 1);
    }

    protected static ControlCenterLayout openPanel() {
        return openPanel(startService());
    }

    protected static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(object);
    }
}
