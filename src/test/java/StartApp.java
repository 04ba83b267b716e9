/*
 * Runs the app once under Robolectric with native graphics, then prints and saves what it shows.
 * It grants overlay drawing and sets up the launcher activity, then runs the service with the
 * start intent that activity queued. It sends a down touch to the newest window view, taken as the
 * handle, and treats the newest view after that as the panel. show prints every visible non-empty
 * text depth-first through print, then draws the view into a PNG.
 */
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welveno.intro.SplashActivity;
import com.welveno.service.ControlCenterService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches the app in Robolectric as Android does, with draw-over-apps
 * access granted, prints what the settings screen shows, then starts the service, touches the
 * handle and prints what the panel shows. Each screen is saved as a PNG under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The grant must come before setup: without it the launcher asks for the overlay
        // permission instead of starting the service, and getNextStartedService returns null.
        ShadowSettings.setCanDrawOverlays(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show("Settings screen", splash.getWindow().getDecorView(), "target/start-settings.png");

        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("Started service: " + started.getComponent().getClassName());
        // Calling create and then startCommand with flags 0 and start id 1 runs the service with
        // that intent, as the system would.
        Robolectric.buildService(ControlCenterService.class, started).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(WindowManager.class));
        List<View> views = windowManager.getViews();
        View handle = views.get(views.size() - 1);
        long now = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Advancing the main looper by one second lets the work posted by the touch run before the
        // window views are read again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        views = windowManager.getViews();
        View panel = views.get(views.size() - 1);
        show("Control panel", panel, "target/start-panel.png");
    }

    private static void show(String title, View root, String png) throws Exception {
        System.out.println("== " + title + " ==");
        print(root);
        try {
            // createBitmap throws for a zero width or height, for example on a view that was never
            // laid out, and the catch then prints No PNG instead of failing the run.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(png))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png);
        } catch (Throwable e) {
            System.out.println("No PNG: " + e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
