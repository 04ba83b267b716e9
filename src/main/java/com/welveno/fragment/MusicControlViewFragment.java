/*
 * Shows music control settings: one entry opens MusicPlayerSettings and shows the chosen player as
 * its summary. The music_layout_expand switch may stay on only while this app is an enabled
 * notification listener. onAttach caches the Context and registers for changes to the default
 * SharedPreferences, and onViewCreated looks up both preferences. onResume refreshes the summary
 * and unchecks the switch if access is missing. Turning the switch on without access shows a
 * dialog that leads to the system listener settings and unchecks the switch again.
 */
package com.welveno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveno.activity.MusicPlayerSettings;
import com.aybiphonex.ios.control.center.R;

import org.json.JSONObject;


public class MusicControlViewFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private SharedPreferences preferences;
    /**
     * Set in onActivityCreated and checked for null before each transition.
     */
    Activity activity;
    private Context context;
    private Preference chooseMusicPlayerPreference;
    /**
     * Several paths uncheck this switch whenever notification listener access is missing.
     */
    SwitchPreferenceCompat musicLayoutExpandPreference;
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onDetach() {
        // Registered in onAttach
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (context == null) {
            context = getContext();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (preferenceManager != null) {

            // Only chooseMusicPlayerPreference is dereferenced here, so the XML must define
            // choose_music_player.
            chooseMusicPlayerPreference = preferenceManager.findPreference("choose_music_player");

            musicLayoutExpandPreference = (SwitchPreferenceCompat) preferenceManager.findPreference("music_layout_expand");

            chooseMusicPlayerPreference.mOnClickListener = this;
            // The summary is the app field of the stored music_player JSON, or empty if nothing is
            // stored.
            chooseMusicPlayerPreference.setSummary(getMusicPlayerApp());

        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            // Both branches open MusicPlayerSettings, so any key that is clicked leads there.
            switch (preference.mKey) {
                case "choose_music_player":
                    Intent intent = new Intent(context, MusicPlayerSettings.class);
                    startActivity(intent);
                    break;
                default:
                    Intent intent2 = new Intent(context, MusicPlayerSettings.class);
                    startActivity(intent2);
                    break;
            }
        }

        if (activity != null) {
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);

        }
        return false;
    }

    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.music_settings);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        if (rootView != null) {
            RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on each resume, so returning from another screen shows the value currently
        // stored.
        if (chooseMusicPlayerPreference != null) {
            chooseMusicPlayerPreference.setSummary(getMusicPlayerApp());
        }
        // Access can be withdrawn in system settings while the user is away, so the switch is
        // unchecked whenever access is not granted.
        if (!isNotificationListenerEnabled() && musicLayoutExpandPreference != null) {
            musicLayoutExpandPreference.setChecked(false);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        try {
            if (key != null && sharedPreferences != null) {
                switch (key) {
                    case "music_layout_expand":
                        // The dialog appears only when the switch is turned on without access.
                        // setChecked(false) below triggers this listener again, this time with
                        // false, so it stops there.
                        if (sharedPreferences.getBoolean(key, false) && !isNotificationListenerEnabled()) {
                            try {
                                if (dialog == null) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                    builder.setTitle(R.string.notification_listener_service);
                                    builder.setMessage(R.string.notification_listener_service_explanation);
                                    builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                Intent intent = new Intent(android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                                                startActivity(intent);
                                                if (activity != null) {
                                                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);

                                                }
                                            } catch (Throwable e) {

                                            }

                                        }
                                    });
                                    builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            if (musicLayoutExpandPreference != null) {
                                                musicLayoutExpandPreference.setChecked(false);
                                            }
                                        }
                                    });
                                    dialog = builder.create();
                                }
                                // The dialog is built once; Yes opens the notification listener
                                // settings, and No unchecks the switch.
                                dialog.show();
                            } catch (Throwable e) {

                            }
                            // The switch is unchecked at once, whether or not access is then
                            // granted, so the user has to turn it on again after enabling the
                            // listener.
                            if (musicLayoutExpandPreference != null) {
                                musicLayoutExpandPreference.setChecked(false);
                            }
                        }
                        break;
                    default:
                        //nothing to do
                        break;
                }
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Reads music_player as a JSON string and returns its app field; for example, {"app":"Player"}
     * gives Player. An empty value, malformed JSON or a missing field gives an empty string.
     */
    private String getMusicPlayerApp() {
        String result = "";
        try {
            String musicPlayer = preferences.getString("music_player", "");

            if (!("").equals(musicPlayer)) {
                JSONObject jsonObject = new JSONObject(musicPlayer);
                result = jsonObject.getString("app");
            }
        } catch (Throwable e) {

        }
        return result;
    }

    /**
     * Parses the secure setting enabled_notification_listeners, a colon-separated list of
     * flattened component names such as a.b/a.b.S:c.d/c.d.T. Returns true once an entry's package
     * equals this app's package; an empty setting or an error gives false.
     */
    private boolean isNotificationListenerEnabled() {
        boolean result = false;

        try {
            String pkgName = context.getPackageName();
            final String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                final String[] names = flat.split(":");
                for (String name : names) {
                    final ComponentName cn = ComponentName.unflattenFromString(name);
                    if (cn != null) {
                        if (TextUtils.equals(pkgName, cn.getPackageName())) {
                            result = true;
                            break;
                        }
                    }
                }
            }

        } catch (Throwable e) {
        }

        return result;
    }
}
