/*
 * Robolectric tests of the overlay service. They cover whether the launcher starts it, how its
 * handle window follows the stored preferences, and how a touch on the handle shows the panel
 * while the back key removes it. They also cover the foreground notification and how the capture
 * result travels from ProjectionActivity to the service. Preferences are committed while the
 * service runs and checked without restarting it.
 */
package com.welveno.service;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.welveno.AppTest;
import com.welveno.activity.ProjectionActivity;
import com.welveno.intro.SplashActivity;
import com.aybiphonex.ios.control.center.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

import unnamed.ControlCenterLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlCenterServiceTest extends AppTest {

    @Test
    public void launcherStartsTheServiceOnceOverlaysAreAllowed() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Without overlay permission the launcher only asks for it and starts no service; after
        // the grant, a second launch starts ControlCenterService.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next().getAction());
        assertNull(shadowOf(app()).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(ControlCenterService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void handleFollowsPositionSizeAndColor() {
        startService();
        View handle = windowViews().get(windowViews().size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) handle.getLayoutParams();
        // By default the handle sits at the bottom centre with height 12. Position 1 moves it to
        // the right edge, where size 20 becomes its width and the color fills its background.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(12, params.height);
        // These values are read back from the same handle, so the service applies a commit to the
        // live window.
        prefs().edit().putInt("position", 1).putInt("size", 20).putInt("color", 0xFFE53935).commit();
        params = (WindowManager.LayoutParams) handle.getLayoutParams();
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, params.gravity);
        assertEquals(20, params.width);
        assertEquals(0xFFE53935, ((ColorDrawable) handle.getBackground()).getColor());
    }

    @Test
    public void handleTouchShowsThePanelOnTheChosenBackgroundAndBackRemovesIt() {
        ControlCenterService service = startService();
        // "3" without a capture grant shows as "2"
        String[][] backgrounds = {{"0", null}, {"1", "40000000"}, {"2", "99000000"}, {"3", "99000000"}, {"0", null}};
        for (String[] background : backgrounds) {
            prefs().edit().putString("preference_background", background[0]).commit();
            ControlCenterLayout panel = openPanel(service);
            ColorDrawable drawn = (ColorDrawable) panel.getBackground();
            assertEquals(background[1], drawn == null ? null : Integer.toHexString(drawn.getColor()));
            // Back removes the panel within a second, so each row opens it again from the closed
            // state.
            panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle(1);
            assertFalse(windowViews().contains(panel));
        }
    }

    @Test
    public void eachTouchShowsTheOnePanelWithWhatChangedOutsideIt() {
        ControlCenterService service = startService();
        ControlCenterLayout panel = openPanel(service);
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1);
        // The closed panel hears no screen broadcasts
        assertEquals(0, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        // Master sync is flipped and a favorite is installed and stored while the panel is closed;
        // the reopened panel must show both.
        boolean sync = !ContentResolver.getMasterSyncAutomatically();
        ContentResolver.setMasterSyncAutomatically(sync);
        installApp("my.fav", "Fav", 1);
        prefs().edit().putString("favorite_1", "my.fav").commit();
        // The same panel object is shown again, not rebuilt.
        assertSame(panel, openPanel(service));
        // The sync tile's alpha is 1.0 when master sync is on and 0.3 when it is off.
        assertEquals(sync ? 1.0f : 0.3f, panel.findViewById(R.id.sync_action).getAlpha(), 0);
        assertEquals("Fav", ((TextView) ((ViewGroup) panel.findViewById(R.id.action_custom_1)).getChildAt(0)).getText());
        // While open, the panel has exactly one screen-off receiver registered.
        assertEquals(1, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        // A stopped service takes the open panel with it
        service.onDestroy();
        idle(1);
        assertFalse(windowViews().contains(panel));
        assertEquals(0, shadowOf(app()).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
    }

    @Test
    public void notificationSwitchMovesTheServiceInAndOutOfTheForeground() {
        ControlCenterService service = startService();
        // Turning show_notification on makes the service foreground, with a notification that
        // opens the launcher; turning it off stops the foreground state.
        prefs().edit().putBoolean("show_notification", true).commit();
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        prefs().edit().putBoolean("show_notification", false).commit();
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void captureRefusalPutsTheDarkBackgroundBackAndAGrantReachesTheService() throws Exception {
        prefs().edit().putString("preference_background", "3").commit();
        ProjectionActivity refused = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
        // receiveResult matches a result to this request intent, which the second
        // ProjectionActivity also starts.
        Intent capture = shadowOf(refused).getNextStartedActivityForResult().intent;
        shadowOf(refused).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Refusal turns background 3 into 2 and finishes the activity.
        assertEquals("2", prefs().getString("preference_background", null));
        assertTrue(refused.isFinishing());

        ProjectionActivity granted = Robolectric.buildActivity(ProjectionActivity.class).setup().get();
        // A grant carries the system's projection binder
        Bundle projection = new Bundle();
        projection.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", new Binder());
        // The result data is forwarded unchanged to a service start under EXTRA_PROJECTION_DATA,
        // so its grant action identifies it there.
        shadowOf(granted).receiveResult(capture, Activity.RESULT_OK, new Intent("grant").putExtras(projection));
        Intent grant = shadowOf(app()).getNextStartedService();
        assertEquals("grant", ((Intent) grant.getParcelableExtra(ControlCenterService.EXTRA_PROJECTION_DATA)).getAction());
        ControlCenterService service = Robolectric.buildService(ControlCenterService.class, grant).create().startCommand(0, 1).get();
        // Starting the service with that intent leaves its private projection field set.
        assertNotNull(field(service, "projection"));
    }
}
