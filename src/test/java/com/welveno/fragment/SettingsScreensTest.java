/*
 * Robolectric tests of the settings screens. Most start the launcher activity, which hosts
 * preference fragments in the more_settings and handle_settings containers. They click a
 * preference as a tap would and check what followed: the next started activity, the latest alert
 * dialog or a stored preference. The other screens are built directly as activities. Tests share
 * the default preferences and the application's queue of started activities, so the helpers clear
 * that queue and the steps dismiss old dialogs before checking.
 */
package com.welveno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welveno.AppTest;
import com.welveno.activity.FavoriteApplicationActivity;
import com.welveno.activity.HandleSettingsActivity;
import com.welveno.activity.MusicControlActivity;
import com.welveno.activity.MusicPlayerSettings;
import com.welveno.activity.ProjectionActivity;
import com.welveno.intro.SplashActivity;
import com.aybiphonex.ios.control.center.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AdEventListener;
import unnamed.FullScreenAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsScreensTest extends AppTest {
    /**
     * Package of the companion app whose install and version the assistive-touch entry checks.
     */
    private static final String COMPANION = "com.aybiphonex.ios.control.center";

    /**
     * The cast is unchecked, so a fragment of another type fails with ClassCastException where the
     * result is assigned.
     */
    private static <T extends PreferenceFragment> T fragment(Activity activity, int containerId) {
        return (T) activity.getFragmentManager().findFragmentById(containerId);
    }

    /**
     * Setting up the launcher starts activities of its own, such as the overlay permission
     * request. The queue is cleared so that next() sees only what the test's clicks start.
     */
    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app()).clearNextStartedActivities();
        return splash;
    }

    /**
     * performClick with the preference screen dispatches the click the way a tap in the list does,
     * so the fragment's own click handling runs.
     */
    private static void click(PreferenceFragment fragment, String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
    }

    /**
     * Returns the latest dialog shown in the test, even one already dismissed, until another is
     * shown.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void rateOpensTheStoreThenTheWeb() {
        DonateRemoveAdsSettingsFragment more = fragment(splash(), R.id.more_settings);
        click(more, "rate");
        // Activity checking is off here, so Robolectric records the store intent even though
        // nothing handles it.
        assertEquals("market://details?id=com.welveno", next().getDataString());
        // Without a store app the web page opens
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/search?q=com.welveno"));
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        // checkActivities(true) makes starting an intent with no resolving activity throw. The
        // store intent now fails, and the fragment falls back to the web intent, which resolves
        // through the ResolveInfo added above.
        shadowOf(app()).checkActivities(true);
        click(more, "rate");
        assertEquals(web.getData(), next().getData());
    }

    @Test
    public void moreAppsOpensTheStore() {
        click(fragment(splash(), R.id.more_settings), "app");
        assertEquals("market://search?q=pub:Sample+Studio", next().getDataString());
    }

    @Test
    public void companionAppLaunchesFromVersion23ElseOffersTheDownload() {
        DonateRemoveAdsSettingsFragment more = fragment(splash(), R.id.more_settings);
        // With the package not installed, the entry shows a download dialog whose positive button
        // opens the store entry for the companion.
        click(more, "preference_assistive_touch");
        assertEquals(app().getString(R.string.download), shadowOf(dialog()).getTitle());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + COMPANION, next().getDataString());

        installApp(COMPANION, "Assistive Touch", 22);
        // Dismissing first means the isShowing check below is true only if this click shows a
        // dialog again.
        dialog().dismiss();
        click(more, "preference_assistive_touch");
        assertTrue(dialog().isShowing());
        // At version 22 the click offers the download again and starts nothing.
        assertNull(next());

        installApp(COMPANION, "Assistive Touch", 23);
        click(more, "preference_assistive_touch");
        Intent launch = next();
        assertEquals(COMPANION + ".MainActivity", launch.getComponent().getClassName());
        // From version 23 the click launches the companion's MainActivity directly, with
        // hideLayoutIntro set to true.
        assertTrue(launch.getBooleanExtra("hideLayoutIntro", false));
    }

    @Test
    public void languageChoiceRestartsTheLauncherInThatLanguage() {
        SplashActivity splash = splash();
        click(fragment(splash, R.id.more_settings), "changeLanguage");
        // Choosing the second entry stores es, finishes the launcher and starts it again; the new
        // instance shows the entry title in Spanish.
        shadowOf(dialog()).clickOnItem(1);
        assertEquals("es", prefs().getString("changeLanguage", null));
        assertTrue(splash.isFinishing());
        assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
        PreferenceFragment restarted = fragment(splash(), R.id.more_settings);
        assertEquals("Idioma", restarted.findPreference("changeLanguage").getTitle());
    }

    @Test
    public void handleEntriesOpenTheirScreens() {
        HandleSettingsViewFragment handle = fragment(splash(), R.id.handle_settings);
        String[][] entries = {{"preference_size", HandleSettingsActivity.class.getName()},
                {"preference_favorite", FavoriteApplicationActivity.class.getName()},
                {"preference_music_control", MusicControlActivity.class.getName()}};
        // next() pops starts in order, so each click's start is compared with its own entry.
        for (String[] entry : entries) {
            click(handle, entry[0]);
            assertEquals(entry[1], next().getComponent().getClassName());
        }
    }

    @Test
    public void handleScreenStoresPositionSizeAndColor() {
        HandleSettingsActivity activity = Robolectric.buildActivity(HandleSettingsActivity.class).setup().get();
        // Bottom is the checked position before anything is stored.
        assertTrue(((RadioButton) activity.findViewById(R.id.position_bottom)).isChecked());
        activity.findViewById(R.id.position_left).performClick();
        // Idling after each click lets the work posted by the click run before the next step.
        idle();
        activity.findViewById(R.id.color_red).performClick();
        idle();
        SeekBar size = activity.findViewById(R.id.size_bar);
        // The listener is called directly with progress 30 and fromUser true, as a drag would
        // report it; the stored size is that progress unchanged.
        shadowOf(size).getOnSeekBarChangeListener().onProgressChanged(size, 30, true);
        // Left stores position 0 and red stores 0xFFE53935; the -1 and 0 defaults show that the
        // values were written.
        assertEquals(0, prefs().getInt("position", -1));
        assertEquals(0xFFE53935, prefs().getInt("color", 0));
        assertEquals(30, prefs().getInt("size", 0));
    }

    @Test
    public void blurBackgroundAsksForCaptureAndCancelPutsTheOldValueBack() {
        HandleSettingsViewFragment handle = fragment(splash(), R.id.handle_settings);
        click(handle, "preference_background");
        // The background list has four choices. Item 1 is the light one and is stored as the
        // string 1.
        assertEquals(4, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(1);
        click(handle, "preference_background");
        // Choosing an item closes the list, so it is opened again. Item 3 needs screen capture, so
        // the app asks for it first.
        shadowOf(dialog()).clickOnItem(3);
        assertEquals(app().getString(R.string.request_project_permission_title), shadowOf(dialog()).getTitle());
        // Cancelling the capture request leaves the earlier value 1 and its light summary in
        // place.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("1", prefs().getString("preference_background", null));
        assertEquals(app().getString(R.string.background_light), handle.findPreference("preference_background").getSummary());

        click(handle, "preference_background");
        shadowOf(dialog()).clickOnItem(3);
        // Accepting starts ProjectionActivity, which requests the capture grant.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ProjectionActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void adShowsOnResumeUnlessAdsAreOff() throws Exception {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // Reads the fragment's private interstitialAd by reflection and counts its opens through a
        // listener.
        FullScreenAd ad = field(fragment(controller.get(), R.id.handle_settings), "interstitialAd");
        int[] opened = {0};
        ad.setAdListener(new AdEventListener() {
            @Override
            public void onAdOpened() {
                opened[0]++;
            }
        });
        ad.loadAd(null);
        // With the ad loaded, a pause followed by a resume opens it once.
        controller.pause().resume();
        assertEquals(1, opened[0]);

        // commit writes synchronously, so the next launcher sees not_show_ads and builds its
        // fragment with no ad.
        prefs().edit().putBoolean("not_show_ads", true).commit();
        assertNull(field(fragment(splash(), R.id.handle_settings), "interstitialAd"));
    }

    @Test
    public void notificationSwitchShowsTheBarUntilItTimesOut() {
        SplashActivity splash = splash();
        HandleSettingsViewFragment handle = fragment(splash, R.id.handle_settings);
        ViewGroup content = splash.findViewById(android.R.id.content);
        // The settings-saved bar is added as a child of the content view, after the children
        // counted here.
        int before = content.getChildCount();
        click(handle, "show_notification");
        assertTrue(prefs().getBoolean("show_notification", false));
        TextView bar = (TextView) content.getChildAt(before);
        assertEquals(app().getString(R.string.settings_saved), bar.getText());
        // A second change replaces the bar on show
        click(handle, "show_notification");
        // There is still exactly one extra child, but a different view, so the old bar went away
        // when the new one was added.
        assertEquals(before + 1, content.getChildCount());
        assertTrue(content.getChildAt(before) != bar);
        // After two seconds of looper time the bar has timed out and been removed.
        idle(2);
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void musicSettingsShowThePlayerAndOpenTheChooser() {
        // The player is stored as JSON, with its label under app and its package under package;
        // the summary shows the label.
        prefs().edit().putString("music_player", "{\"app\":\"Player\",\"package\":\"p.q\"}").commit();
        Activity activity = Robolectric.buildActivity(MusicControlActivity.class).setup().get();
        MusicControlViewFragment music = fragment(activity, android.R.id.content);
        assertEquals("Player", music.findPreference("choose_music_player").getSummary());
        click(music, "choose_music_player");
        assertEquals(MusicPlayerSettings.class.getName(), next().getComponent().getClassName());
        // Unparsable JSON shows no name
        prefs().edit().putString("music_player", "{app").commit();
        // A new activity is built so the summary is read from the new value. With broken JSON the
        // summary is the empty string.
        activity = Robolectric.buildActivity(MusicControlActivity.class).setup().get();
        assertEquals("", fragment(activity, android.R.id.content).findPreference("choose_music_player").getSummary());
    }

    @Test
    public void expandedMusicNeedsListenerAccess() {
        MusicControlViewFragment music = fragment(Robolectric.buildActivity(MusicControlActivity.class).setup().get(), android.R.id.content);
        click(music, "music_layout_expand");
        assertEquals(app().getString(R.string.notification_listener_service), shadowOf(dialog()).getTitle());
        // Reading with a default of true shows that false was written: the switch is refused until
        // listener access exists.
        assertFalse(prefs().getBoolean("music_layout_expand", true));

        // Access by package: another package's listener and malformed entries don't count
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners", "a.b/.S:junk");
        dialog().dismiss();
        click(music, "music_layout_expand");
        assertTrue(dialog().isShowing());
        // The setting is a colon-separated list of flattened component names, with package and
        // class split by a slash. Adding this app's listener grants access, so the click below
        // sets the switch and shows no dialog.
        Settings.Secure.putString(app().getContentResolver(), "enabled_notification_listeners",
                "a.b/.S:com.welveno/com.welveno.service.MusicNotificationListener");
        dialog().dismiss();
        click(music, "music_layout_expand");
        assertFalse(dialog().isShowing());
        assertTrue(prefs().getBoolean("music_layout_expand", false));
    }

    @Test
    public void choosersStoreThePickedApps() {
        for (String app : new String[] {"a.player", "b.app", "c.app", "d.app", "e.app"}) {
            // The labels are the package names in upper case, which indexOf matches against each
            // row's toString.
            installApp(app, app.toUpperCase(), 1);
        }
        MusicPlayerSettings players = Robolectric.buildActivity(MusicPlayerSettings.class).setup().get();
        ListView list = players.getListView();
        int position = indexOf(list, "A.PLAYER");
        // getChildAt(position) gives the row at that position only while every row is laid out
        // from the top with no scrolling.
        list.performItemClick(list.getChildAt(position), position, 0);
        // The pick is stored as JSON of label and package and the chooser finishes; a new chooser
        // then shows the stored row checked.
        assertEquals("{\"app\":\"A.PLAYER\",\"package\":\"a.player\"}", prefs().getString("music_player", null));
        assertTrue(players.isFinishing());
        list = Robolectric.buildActivity(MusicPlayerSettings.class).setup().get().getListView();
        assertTrue(list.isItemChecked(indexOf(list, "A.PLAYER")));

        FavoriteApplicationActivity favorites = Robolectric.buildActivity(FavoriteApplicationActivity.class).setup().get();
        list = favorites.getListView();
        // E, B, C and D are accepted, and the fifth pick, A.PLAYER, is unchecked again. The four
        // kept apps b.app, c.app, d.app and e.app become favorite_1 to favorite_4 in list order,
        // though E.APP was picked first.
        for (String label : new String[] {"E.APP", "B.APP", "C.APP", "D.APP", "A.PLAYER"}) {
            position = indexOf(list, label);
            list.performItemClick(list.getChildAt(position), position, 0);
        }
        // The fifth pick is undone; the rest are stored in list order
        assertFalse(list.isItemChecked(indexOf(list, "A.PLAYER")));
        assertEquals("b.app", prefs().getString("favorite_1", null));
        assertEquals("e.app", prefs().getString("favorite_4", null));
    }

    private static int indexOf(ListView list, String label) {
        // Returns -1 when no row matches; the caller's getChildAt then gets null.
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i).toString())) {
                return i;
            }
        }
        return -1;
    }
}
