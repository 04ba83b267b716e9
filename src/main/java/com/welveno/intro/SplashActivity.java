/*
 * Entry screen. It sets the app locale from preferences before any text loads, hosts two settings
 * fragments and makes sure ControlCenterService runs. Overlay access is checked in onCreate to
 * prompt for it, and again in onResume to start the service once access exists.
 */
package com.welveno.intro;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.welveno.fragment.DonateRemoveAdsSettingsFragment;
import com.welveno.fragment.HandleSettingsViewFragment;
import com.welveno.service.ControlCenterService;
import com.aybiphonex.ios.control.center.R;

import java.util.Locale;

/**
 * The launcher. Applies the language stored under changeLanguage, shows the handle settings and
 * the other settings, and starts the panel's service once it may draw over other apps.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "" stands for the system's language
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("changeLanguage", "");
        Configuration configuration = getResources().getConfiguration();
        // An unknown language code still builds a Locale, and resources lacking that language fall
        // back to the default ones.
        configuration.locale = language.isEmpty() ? Resources.getSystem().getConfiguration().locale : new Locale(language);
        // Done before setTitle and setContentView so that both load strings in the chosen
        // language.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_splash);
        // On recreation the fragment manager restores both fragments, so they are added only once.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.handle_settings, new HandleSettingsViewFragment())
                    .replace(R.id.more_settings, new DonateRemoveAdsSettingsFragment())
                    .commit();
        }
        // Send the user to the draw-over-apps screen when that access is missing
        if (!canDrawOverlays()) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also reached on the way back from the draw-over-apps screen
        if (canDrawOverlays()) {
            // Starting a service that is already running only delivers another onStartCommand.
            // This intent carries no capture extra, so that call changes nothing.
            startService(new Intent(this, ControlCenterService.class));
        }
    }

    private boolean canDrawOverlays() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this);
    }
}
