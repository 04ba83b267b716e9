/*
 * Robolectric tests that open the control center panel, drive it with clicks, touches, key events
 * and broadcasts, and check what it changes: system settings, audio, Wi-Fi, Bluetooth, the torch,
 * the ringer and the activities it starts. open() stores each new panel in the panel field, and
 * view(), click(), icon() and shown() always act on that latest panel, so after a reopen the
 * helpers reach the new views. click() idles one step after the click, so work the panel posts and
 * its closing both happen before the asserts. Access is withdrawn with denyWriteSettings() or
 * shadow flags, and later opens in the same test still see that change.
 */
package unnamed;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.net.wifi.WifiManager;
import android.os.Process;
import android.provider.AlarmClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welveno.AppTest;
import com.welveno.activity.ChooseCalculatorSettings;
import com.welveno.activity.FavoriteApplicationActivity;
import com.welveno.activity.LightActivity;
import com.welveno.customui.VerticalSeekBar;
import com.aybiphonex.ios.control.center.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlCenterLayoutTest extends AppTest {
    /**
     * The panel from the latest open(). Every view helper reads from it, so a test must call
     * open() before using any of them.
     */
    private ControlCenterLayout panel;

    private ControlCenterLayout open() {
        panel = openPanel();
        return panel;
    }

    /**
     * True while the panel is still among the window's views; each dismiss path in the first test
     * is checked by its absence from that list.
     */
    private boolean shown() {
        return windowViews().contains(panel);
    }

    private <T extends View> T view(int id) {
        return panel.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle(1);
    }

    /**
     * Reads, through the Robolectric shadow, which drawable resource the ImageView's current image
     * was created from, so tests can compare it with R.drawable ids; a view that is not an
     * ImageView throws ClassCastException here.
     */
    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }

    /**
     * Sets the WRITE_SETTINGS app-op to MODE_ERRORED for this app's uid and package. The tests
     * expect the panel to treat this as having no write access, and it stays in force for the rest
     * of the test.
     */
    private static void denyWriteSettings() {
        shadowOf(app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    private static void assertStarted(String action) {
        // If next() returns null, this fails with a NullPointerException rather than an assertion
        // message.
        assertEquals(action, next().getAction());
    }

    /**
     * Each dismiss path gets a fresh panel: back key, a click on the panel itself, a downward
     * swipe, idle timeout and screen off.
     */
    @Test
    public void everyDismissRemovesThePanel() {
        open().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1);
        assertFalse(shown());
        open().performClick();
        idle(1);
        assertFalse(shown());
        // A swipe down on the main layout
        touch(open().findViewById(R.id.main_layout_control), MotionEvent.ACTION_DOWN, 10, 10);
        // The release comes 290 below the press at y 10 on the same view, which the panel must
        // read as a downward swipe.
        touch(panel.findViewById(R.id.main_layout_control), MotionEvent.ACTION_UP, 10, 300);
        idle(1);
        assertFalse(shown());
        open();
        // With no input for 61 idle steps, the panel is expected to have closed by itself.
        idle(61);
        assertFalse(shown());
        open();
        // Sent as an ordinary app broadcast, so the panel must pick it up through a receiver it
        // registered; idle(1) lets the delivery run.
        app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(1);
        assertFalse(shown());
    }

    @Test
    public void brightnessDragWritesTheSettingOrAsksForAccess() throws Exception {
        open();
        VerticalSeekBar bar = view(R.id.seekbar_brightness);
        // A press at the very top, y 0, must give full brightness 255 and also switch the
        // brightness mode to manual, so the written value is the one in use.
        touch(bar, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(255, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(R.drawable.ic_brightness, icon(R.id.icon_brightness));
        assertEquals(View.VISIBLE, view(R.id.layout_brightness_expanded).getVisibility());
        // The expanded slider follows the rest of the drag
        touch(bar, MotionEvent.ACTION_MOVE, 0, bar.getHeight() / 2);
        int brightness = Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 0);
        assertEquals(128, brightness);
        // The expanded slider must hold the same value that was written to settings, so both
        // sliders move together.
        assertEquals(brightness, (int) field(view(R.id.seekbar_brightness_expanded), "progress"));

        // Without access the panel opens and stays; a drag asks
        denyWriteSettings();
        open();
        idle(1);
        assertTrue(shown());
        assertNull(next());
        touch(view(R.id.seekbar_brightness), MotionEvent.ACTION_DOWN, 0, 0);
        assertStarted("EXTRA_SETTINGS_PERMISSION");
        // Brightness still holds 128 from the earlier drag, so the refused drag wrote nothing
        // before asking for access.
        assertEquals(128, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, 0));
        idle(1);
        // One idle step after the request, the panel has closed.
        assertFalse(shown());
    }

    @Test
    public void iconBandsFollowTheProgress() {
        open();
        VerticalSeekBar brightness = view(R.id.seekbar_brightness);
        // Each pair is a progress value and the icon it must show. The values sit on both edges of
        // each band, so the switch points are 59/60, 129/130 and 179/180, giving bands of 0–59,
        // 60–129, 130–179, and 180 and above.
        int[][] brightnessBands = {{59, R.drawable.ic_brightness_0}, {60, R.drawable.ic_brightness_1},
                {129, R.drawable.ic_brightness_1}, {130, R.drawable.ic_brightness_2}, {179, R.drawable.ic_brightness_2},
                {180, R.drawable.ic_brightness}};
        for (int[] band : brightnessBands) {
            // Calls the listener directly with fromUser true, so no touch is needed to check the
            // icon.
            panel.onSeekBarProgressChanged(brightness, band[0], true);
            assertEquals(band[1], icon(R.id.icon_brightness));
        }
        VerticalSeekBar volume = view(R.id.seekbar_volume);
        // For volume, 19 shows mute and 20 the first level; 59/60 is checked on both sides, while
        // 130 and 180 are checked only as single points.
        int[][] volumeBands = {{19, R.drawable.ic_volume_mute}, {20, R.drawable.ic_volume_0}, {59, R.drawable.ic_volume_0},
                {60, R.drawable.ic_volume_1}, {130, R.drawable.ic_volume_2}, {180, R.drawable.ic_volume}};
        for (int[] band : volumeBands) {
            panel.onSeekBarProgressChanged(volume, band[0], true);
            assertEquals(band[1], icon(R.id.icon_volume));
        }
    }

    @Test
    public void volumeDragScalesToTheStreamSteps() throws Exception {
        AudioManager audio = app().getSystemService(AudioManager.class);
        // The rounding checked below depends on the music stream maximum here being 15.
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        open().onSeekBarProgressChanged(view(R.id.seekbar_volume), 128, true);
        // Progress 128 on the 0–255 bar maps to 128 × 15 / 255 = 7.53, which is expected as 7, so
        // the step is rounded down.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(128, (int) field(view(R.id.seekbar_volume_expanded), "progress"));
        // Volume 15 shows as 15 * (255 / 15) = 255
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 15, 0);
        // Reopening reads the current stream volume back onto the bar, which puts full volume in
        // the top icon band.
        open();
        assertEquals(R.drawable.ic_volume, icon(R.id.icon_volume));
    }

    @Test
    public void airplaneOpensItsSettingsAndClosesThePanel() {
        open();
        click(R.id.airplane_action);
        // The airplane tile only opens the system settings screen, and the panel closes in the
        // same idle step.
        assertStarted("android.settings.AIRPLANE_MODE_SETTINGS");
        assertFalse(shown());
    }

    @Test
    public void switchesChangeTheSystemState() {
        // The starting states are read first because the clicks toggle them, so each assert
        // expects the opposite value.
        boolean sync = ContentResolver.getMasterSyncAutomatically();
        WifiManager wifi = app().getSystemService(WifiManager.class);
        boolean wifiOn = wifi.isWifiEnabled();
        boolean bluetoothOn = BluetoothAdapter.getDefaultAdapter().isEnabled();
        // Policy access is granted so that the silent tile changes the ringer instead of opening
        // the access screen, as the next test shows.
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        open();
        for (int id : new int[] {R.id.sync_action, R.id.wifi_action, R.id.bluetooth_action, R.id.action_rotate, R.id.action_silent}) {
            click(id);
        }
        assertEquals(!sync, ContentResolver.getMasterSyncAutomatically());
        assertEquals(!wifiOn, wifi.isWifiEnabled());
        assertEquals(!bluetoothOn, BluetoothAdapter.getDefaultAdapter().isEnabled());
        // Expects rotation to start off, so that one click turns auto-rotate on.
        assertEquals(1, Settings.System.getInt(resolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertEquals(AudioManager.RINGER_MODE_SILENT, app().getSystemService(AudioManager.class).getRingerMode());
        // Full alpha marks an active tile; the flash test shows 0.3 for an inactive one.
        assertEquals(1.0f, view(R.id.action_rotate).getAlpha(), 0);
    }

    @Test
    public void rotationAndSilentWithoutAccessOpenTheAccessScreens() {
        open();
        // Access is withdrawn after open(), so the panel must check it on the click itself, not
        // only when it opens.
        denyWriteSettings();
        click(R.id.action_rotate);
        assertStarted("EXTRA_SETTINGS_PERMISSION");
        shadowOf(app().getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(false);
        open();
        click(R.id.action_silent);
        assertStarted("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
        assertFalse(shown());
        // Ringer buttons: only a change to or from silent needs policy access
        open();
        // Vibrate works even though policy access was just withdrawn.
        click(R.id.ringer_vibrate);
        AudioManager audio = app().getSystemService(AudioManager.class);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        click(R.id.ringer_silent);
        assertStarted("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
        // The ringer is still on vibrate, so the refused change to silent changed nothing before
        // it asked for access.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertFalse(shown());
    }

    @Test
    public void timeoutChoiceWritesTheSetting() {
        open();
        // The timeout tile hides the main layout and shows the list of choices in its place.
        click(R.id.action_time_out);
        assertEquals(View.GONE, view(R.id.main_layout_control).getVisibility());
        ViewGroup choices = view(R.id.screen_timeout_layout);
        // The second child is expected to write 30000 ms, so the order of the children in
        // screen_timeout_layout decides which timeout each choice sets.
        choices.getChildAt(1).performClick();
        assertEquals(30000, Settings.System.getInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        assertEquals(View.GONE, view(R.id.layout_timeout_expanded).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.main_layout_control).getVisibility());

        denyWriteSettings();
        open();
        click(R.id.action_time_out);
        ((ViewGroup) view(R.id.screen_timeout_layout)).getChildAt(0).performClick();
        assertStarted("EXTRA_SETTINGS_PERMISSION");
        // The timeout is still the 30000 written above, so the refused choice wrote nothing before
        // asking.
        assertEquals(30000, Settings.System.getInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0));
        idle(1);
        assertFalse(shown());
    }

    @Test
    public void flashSwitchesTheTorchOrFallsBack() throws Exception {
        // Runs any AsyncTask work at once on the calling thread, so a torch change is visible
        // right after click().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // Camera "0" reports a flash unit, the package reports the flash feature and CAMERA is
        // granted; all three are set up so that the tile takes the torch path.
        shadowOf(characteristics).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        CameraManager cameras = app().getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", characteristics);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        open();
        click(R.id.action_flash);
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertEquals(1.0f, view(R.id.action_flash).getAlpha(), 0);
        // The expanded button shows and switches the tile's state
        view(R.id.action_flash).performLongClick();
        assertEquals(View.VISIBLE, view(R.id.layout_flash_expanded).getVisibility());
        assertEquals(1.0f, view(R.id.flash_button).getAlpha(), 0);
        view(R.id.flash_button).performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        // An alpha of 0.3 marks the off state.
        assertEquals(0.3f, view(R.id.flash_button).getAlpha(), 0);
        click(R.id.layout_flash_expanded);
        // Closing the expanded layout leaves the tile showing the torch as off, so the tile and
        // the expanded button share one state.
        assertEquals(0.3f, view(R.id.action_flash).getAlpha(), 0);

        // Without the flash feature, the tile falls back to starting LightActivity and closes the
        // panel.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        open();
        click(R.id.action_flash);
        assertEquals(LightActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(shown());
        // The flash feature is still off here, yet a permission request starts instead of
        // LightActivity, so the camera permission is checked before the feature.
        shadowOf(app()).denyPermissions(Manifest.permission.CAMERA);
        open();
        click(R.id.action_flash);
        assertStarted("EXTRA_CAMERA_PERMISSION");
    }

    @Test
    public void appTilesOpenTheirAppsAndLongPressOpensTheChooser() {
        installApp("my.calc", "Calc", 1);
        installApp("my.fav", "Fav", 1);
        // The packages and preferences are set before open(), so the panel reads calculator_app
        // and favorite_1 while it builds its tiles.
        prefs().edit().putString("calculator_app", "my.calc").putString("favorite_1", "my.fav").commit();
        open();
        click(R.id.action_clock);
        assertStarted(AlarmClock.ACTION_SHOW_ALARMS);
        assertFalse(shown());
        open();
        click(R.id.action_calculator);
        assertEquals("my.calc", next().getComponent().getPackageName());
        open();
        // The custom tile's first child must be a TextView showing the chosen app's label.
        assertEquals("Fav", ((TextView) ((ViewGroup) view(R.id.action_custom_1)).getChildAt(0)).getText());
        click(R.id.action_custom_1);
        assertEquals("my.fav", next().getComponent().getPackageName());
        open();
        // favorite_2 is never set, so that tile opens FavoriteApplicationActivity instead of an
        // app.
        click(R.id.action_custom_2);
        assertEquals(FavoriteApplicationActivity.class.getName(), next().getComponent().getClassName());
        open();
        view(R.id.action_calculator).performLongClick();
        assertEquals(ChooseCalculatorSettings.class.getName(), next().getComponent().getClassName());
        assertFalse(shown());
    }

    @Test
    public void musicPanelSendsMediaKeysAndShowsTheExpandedLayoutWithAccess() {
        open();
        // With no media session at all, the next button still sends KEYCODE_MEDIA_NEXT through
        // AudioManager.
        click(R.id.music_next);
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT,
                shadowOf(app().getSystemService(AudioManager.class)).getDispatchedMediaKeyEvents().get(0).getKeyCode());
        view(R.id.music_control_panel).performLongClick();
        // Without a session or listener access, a long press leaves the expanded music layout
        // hidden.
        assertEquals(View.GONE, view(R.id.layout_music_expanded).getVisibility());

        MediaController session = new MediaSession(app(), "test").getController();
        shadowOf(session).setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Song").build());
        // Registers a controller whose metadata carries the title "Song" with the session manager.
        shadowOf(app().getSystemService(MediaSessionManager.class)).addController(session);
        // The app's listener is placed after another entry in the colon-separated list, so the
        // panel must find it among several.
        Settings.Secure.putString(resolver(), "enabled_notification_listeners", "x.y/.L:com.welveno/.service.MusicNotificationListener");
        prefs().edit().putBoolean("music_layout_expand", true).commit();
        open();
        view(R.id.music_control_panel).performLongClick();
        // The title is looked up under the inflated layout's id, because a ViewStub removes itself
        // from the hierarchy once it is inflated.
        TextView title = panel.findViewById(R.id.music_layout_expanded_on_view_stub).findViewById(R.id.music_title);
        assertEquals("Song", title.getText());
    }

    @Test
    public void preferenceChangesReachTheOpenPanel() throws Exception {
        open();
        // Before inflation, the stub's layout resource follows the music_layout_expand preference
        // at once, with no reopen: true picks the expanded layout and false the empty one.
        android.view.ViewStub stub = view(R.id.layout_music_expanded);
        Settings.Secure.putString(resolver(), "enabled_notification_listeners", "com.welveno/.service.MusicNotificationListener");
        prefs().edit().putBoolean("music_layout_expand", true).commit();
        assertEquals(R.layout.music_layout_expanded_view_stub, stub.getLayoutResource());
        prefs().edit().putBoolean("music_layout_expand", false).commit();
        assertEquals(R.layout.empty_view_stub, stub.getLayoutResource());

        prefs().edit().putInt("position", 0).commit();
        panel.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // position is changed while the panel is open, and the back key must then play
        // slideLeftOutAnim, which is read from the panel's field of that name.
        assertSame(field(panel, "slideLeftOutAnim"), view(R.id.main_layout_control).getAnimation());
    }

    @Test
    public void orientationChangeRebuildsTheViews() {
        View before = open().findViewById(R.id.main_layout_control);
        Configuration landscape = new Configuration(panel.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration makes the panel inflate a new main layout, so the saved view
        // is a different instance and the new one is visible.
        panel.dispatchConfigurationChanged(landscape);
        assertNotSame(before, view(R.id.main_layout_control));
        assertEquals(View.VISIBLE, view(R.id.main_layout_control).getVisibility());
    }
}
