/*
 * Shows a settings screen whose entries send the user to Play Store pages or launch a companion
 * app. onCreate caches the Context and PackageManager, and onViewCreated looks up three
 * preferences by key. onActivityCreated then caches the Activity and routes clicks on those
 * preferences to onPreferenceClick, which switches on the key. For the companion entry,
 * isAppInstalled and hasMinimumVersion decide between launching the app and showing
 * showAssistiveTouchDialog, which offers its store page. The fragment also listens to shared
 * preferences, so a change to changeLanguage finishes the host and starts SplashActivity.
 */
package com.welveno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welveno.intro.SplashActivity;
import com.aybiphonex.ios.control.center.R;


/**
 * The same instance serves as both the preference click listener and the shared-preference change
 * listener, and each handler switches on a string key.
 */
public class DonateRemoveAdsSettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    /**
     * These fields are filled in onViewCreated and dereferenced in onActivityCreated, so the XML
     * loaded by onCreatePreferences must define all three keys.
     */
    private Preference ratePreference;
    private Preference appPreference;
    private Preference assistiveTouchPreference;
    /**
     * Set in onActivityCreated and null until then; onPreferenceClick checks it before the
     * transition, while showAssistiveTouchDialog relies on its catch-all instead.
     */
    private Activity activity;
    private Context context;
    private PackageManager packageManager;

    /**
     * showAssistiveTouchDialog builds this once and keeps it, so later calls only show the same
     * dialog again.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for the click handlers and dialogs; onSharedPreferenceChanged returns early while
        // it is still null.
        context = getContext();
        packageManager = context.getPackageManager();

    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // preferenceManager is the field inherited from the base fragment, and a key missing from
        // the loaded XML yields null here.
        ratePreference = preferenceManager.findPreference("rate");
        appPreference = preferenceManager.findPreference("app");
        assistiveTouchPreference = preferenceManager.findPreference("preference_assistive_touch");
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            Uri uri;
            Intent intent;
            // A switch on a String throws on a null key, and keys not listed here fall to default
            // and do nothing.
            switch (preference.mKey) {
                case "rate":
                    String appName = context.getPackageName();
                    // The market: URI needs a store app to handle it; if startActivity throws, the
                    // catch retries with an https search URL that a browser can open.
                    try {
                        uri = Uri.parse("market://details?id=" + appName);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        // NEW_TASK opens the store in a task of its own rather than on top of this
                        // one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable e) {
                        uri = Uri.parse("https://play.google.com/store/apps/search?q=" + appName);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    break;
                case "app":
                    try {
                        // Opens the store's publisher search; the fallback opens the same
                        // publisher's developer page over https.
                        uri = Uri.parse("market://search?q=" + "pub:Sample+Studio");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Throwable e) {
                        uri = Uri.parse("https://play.google.com/store/apps/developer?id=" + "Sample+Studio");
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    }

                    break;
                case "preference_assistive_touch":
                    // There are three outcomes: if the app is missing or its version is too old,
                    // the download dialog is shown; otherwise its main activity is started
                    // directly.
                    if (isAppInstalled()) {
                        if (hasMinimumVersion()) {
                            try {
                                intent = new Intent();
                                // This is an explicit component, so any failure to start it (for
                                // example, a class that is absent or not exported) drops to the
                                // package's launch intent.
                                intent.setComponent(new ComponentName("com.aybiphonex.ios.control.center", "com.aybiphonex.ios.control.center.MainActivity"));
                                intent.putExtra("hideLayoutIntro", true);
                                intent.putExtra("not_show_exit_dialog", true);
                                startActivity(intent);
                                if (activity != null) {
                                    // Slides the new screen in from the right, and is skipped
                                    // while activity is still null.
                                    activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);

                                }
                            } catch (Throwable e) {
                                try {
                                    // getLaunchIntentForPackage returns null for a package without
                                    // a launcher activity; setFlags then throws, and the user sees
                                    // the not-found toast.
                                    intent = packageManager.getLaunchIntentForPackage("com.aybiphonex.ios.control.center");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (Throwable e1) {
                                    Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            showAssistiveTouchDialog();
                        }
                    } else {
                        showAssistiveTouchDialog();
                    }
                    break;
                default:
                    break;
            }
        }
        // Returning false reports the click as not consumed, so the preference's own default
        // handling can still run.
        return false;    }

    @Override
    public void onCreatePreferences() {
        // Inflates the tree that holds the keys rate, app and preference_assistive_touch, which
        // onViewCreated looks up afterwards.
        addPreferencesFromResource(R.xml.donate_remove_ads_settings);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // Registered here and removed in onDestroy, so only changes made while the fragment exists
        // reach onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // rootView is inherited from the base fragment, and the list is kept out of nested
        // scrolling with its parent.
        if (rootView != null) {
            RecyclerView list = (RecyclerView) rootView.findViewById(R.id.list);
            if (list != null) {
                list.setNestedScrollingEnabled(false);
            }
        }
        // Listeners are assigned only after onViewCreated has done the lookups; a key missing from
        // the XML would throw a NullPointerException here.
        ratePreference.mOnClickListener = this;
        appPreference.mOnClickListener = this;
        assistiveTouchPreference.mOnClickListener = this;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Registered in onActivityCreated
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Null keys are dropped before the String switch, which would throw on them.
        if (key != null) {
            if (context == null) {
                return;
            }
            switch (key) {
                case "changeLanguage":
                    // Finishing the host and starting SplashActivity rebuilds the UI from the
                    // splash screen; while getActivity() is null, nothing happens.
                    if (getActivity() != null) {
                        getActivity().finish();
                        Intent intent = new Intent(context, SplashActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the download prompt. Tapping the dialog's view or its OK button opens the companion's
     * store page, trying market: first and then http, and shows a toast if neither works. Any
     * error here is swallowed, including one caused by a null activity, and in that case no dialog
     * appears.
     */
    private void showAssistiveTouchDialog () {
        try {
            if (dialog == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.assistive_touch_dialog, null);
                dialogView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Only ActivityNotFoundException leads to the http fallback; any other
                            // exception leaves this click handler.
                            Uri uri = Uri.parse("market://details?id=com.aybiphonex.ios.control.center");
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            try {
                                Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.aybiphonex.ios.control.center");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } catch (Throwable e1) {
                                Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
                // Built lazily and cached in dialog, so the first call fixes the title, message
                // and listeners.
                dialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.download)
                        .setMessage(R.string.download_assistive_touch)
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Uri uri = Uri.parse("market://details?id=com.aybiphonex.ios.control.center");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    try {
                                        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=com.aybiphonex.ios.control.center");
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(intent);

                                    } catch (Throwable e1) {
                                        Toast.makeText(context, R.string.application_not_found, Toast.LENGTH_SHORT).show();
                                    }
                                }

                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only dismisses the dialog; the cached instance stays for
                                // the next showAssistiveTouchDialog call.
                                if (dialog != null) {
                                    dialog.cancel();
                                }
                            }
                        }).create();
            }
            dialog.show();
        } catch (Throwable ignored) {
        }

    }

    /**
     * getPackageInfo throws for a package that is not installed, and this is caught as false; the
     * name comparison confirms the returned info belongs to that package.
     */
    private boolean isAppInstalled () {
        boolean result = false;
        try {
            PackageInfo info = packageManager.getPackageInfo("com.aybiphonex.ios.control.center", 0);
            if (info.packageName.equals("com.aybiphonex.ios.control.center")) {
                result = true;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Worked example: versionCode 22 gives false and the download dialog, while 23 or higher gives
     * true. A missing package also gives false through the catch.
     */
    private boolean hasMinimumVersion () {
        boolean result = false;
        try {
            PackageInfo info = packageManager.getPackageInfo("com.aybiphonex.ios.control.center", 0);
            if (info.versionCode >= 23) {
                result = true;
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

}
