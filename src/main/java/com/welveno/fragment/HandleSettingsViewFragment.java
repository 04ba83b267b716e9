/*
 * Presents handle settings whose entries open further settings activities, and shows a full-screen
 * ad on resume unless not_show_ads is true. onAttach caches the Context and the default
 * SharedPreferences, registers the change listener and reads the ad flag, which onCreate needs
 * before it creates the ad and starts the first load. onViewCreated wires the click handlers and,
 * on Lollipop and later, swaps the background list arrays. onSharedPreferenceChanged answers
 * background value "3" with a permission dialog, and answers show_notification by handing a
 * snackbar to SnackbarManager.
 */
package com.welveno.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarManager;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welveno.activity.FavoriteApplicationActivity;
import com.welveno.activity.HandleSettingsActivity;
import com.welveno.activity.MusicControlActivity;
import com.welveno.activity.MusicPlayerSettings;
import com.welveno.activity.ProjectionActivity;
import com.aybiphonex.ios.control.center.R;

import unnamed.AdEventListener;
import unnamed.AdRequestData;
import unnamed.FullScreenAd;

/**
 * The fragment listens to the default SharedPreferences from onAttach to onDetach, and it receives
 * clicks from the preferences wired in onViewCreated.
 */
public class HandleSettingsViewFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    private SharedPreferences preferences;
    private Activity activity;
    Context context;
    /**
     * Read only in onAttach, so a later change to not_show_ads takes effect only the next time the
     * fragment is attached.
     */
    private boolean notShowAds = false;
    /**
     * Null when ads are disabled or setup threw; every use checks for null first.
     */
    private FullScreenAd interstitialAd;

    /**
     * Kept as a field so the permission dialog's cancel handler can reach it.
     */
    ListPreference backgroundPreference;
    /**
     * Created the first time background value "3" is chosen, then reused.
     */
    private AlertDialog dialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        return super.onCreateView(layoutInflater, viewGroup, savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The preference screen stores its values in the default SharedPreferences, so its edits
        // reach onSharedPreferenceChanged.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.registerOnSharedPreferenceChangeListener(this);
        // Has to run after preferences is assigned; onCreate reads this flag, and the lifecycle
        // calls onAttach before onCreate.
        notShowAds = getBoolPreference("not_show_ads");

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
        // Fallback for the case where onAttach has not set the context.
        if (context == null) {
            context = getContext();
        }
        // Ads are set up only when enabled. Any failure is swallowed and may leave interstitialAd
        // null; onResume and requestNewInterstitial check for that.
        if (!notShowAds) {
            try {
                interstitialAd = new FullScreenAd(context);
                interstitialAd.setAdUnitId(getResources().getString(R.string.ad_unit_id));
                // Each time an ad closes, a new load starts right away so one can be ready for the
                // next onResume.
                interstitialAd.setAdListener(new AdEventListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();

                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        requestNewInterstitial();

                    }
                });
                // First load. onResume checks isLoaded before showing, so if this load has not
                // finished, another request is made instead.
                requestNewInterstitial();
            } catch (Throwable e) {
            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only the background lookup is null-checked, so handle_settings must define every other
        // key below or the dereference throws.
        if (preferenceManager != null) {
            Preference sizePreference = preferenceManager.findPreference("preference_size");
            sizePreference.mOnClickListener = this;
            Preference colorPreference = preferenceManager.findPreference("preference_color");
            colorPreference.mOnClickListener = this;
            Preference positionPreference = preferenceManager.findPreference("preference_position");
            positionPreference.mOnClickListener = this;
            backgroundPreference = (ListPreference) preferenceManager.findPreference("preference_background");
            // On Lollipop and later, the entries and values are replaced together from the Blur
            // arrays so each label keeps its matching value; older versions keep the arrays from
            // the XML.
            if (backgroundPreference != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                backgroundPreference.setEntries(backgroundPreference.mContext.getResources().getTextArray(R.array.backgroundListEntryBlur));
                backgroundPreference.mEntryValues = backgroundPreference.mContext.getResources().getTextArray(R.array.backgroundListValueBlur);
            }
            Preference favoritePreference = preferenceManager.findPreference("preference_favorite");
            favoritePreference.mOnClickListener = this;
            Preference musicPlayerPreference = preferenceManager.findPreference("preference_music_control");
            musicPlayerPreference.mOnClickListener = this;

        }

    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference != null) {
            // preference_size, preference_color, preference_position and any other key fall to
            // default and open HandleSettingsActivity.
            switch (preference.mKey) {
                case "preference_favorite":
                    Intent favoriteActivityIntent = new Intent(context, FavoriteApplicationActivity.class);
                    startActivity(favoriteActivityIntent);
                    break;
                case "preference_music_control":
                    // Below Lollipop this opens MusicPlayerSettings, and from Lollipop on it opens
                    // MusicControlActivity.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Intent intent = new Intent(context, MusicPlayerSettings.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, MusicControlActivity.class);
                        startActivity(intent);
                    }
                    break;
                default:
                    Intent intent = new Intent(context, HandleSettingsActivity.class);
                    startActivity(intent);
                    break;
            }
        }
        // The slide transition runs after every click once activity is set, even when the
        // preference was null and nothing was started.
        if (activity != null) {
            activity.overridePendingTransition(R.anim.right_to_left, R.anim.empty_anim);

        }
        return false;
    }

    @Override
    public void onCreatePreferences() {
        addPreferencesFromResource(R.xml.handle_settings);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        // rootView is inherited from the base fragment, and the list is kept out of nested
        // scrolling with its parent.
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
        // Each resume either shows a loaded ad or starts a new load, so an ad can appear every
        // time the user comes back to this screen.
        if (!notShowAds && interstitialAd != null) {
            if (interstitialAd.controller.isLoaded()) {
                interstitialAd.show();
            } else {
                requestNewInterstitial();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key != null) {
            try {
                switch (key) {
                    case "preference_background":
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && sharedPreferences != null) {
                            // The value defaults to "2" when nothing is stored, and only "3" opens
                            // the dialog; for example, "1" or "2" does nothing here.
                            String backgroundPreferenceValue = sharedPreferences.getString(key, "2");
                            if (backgroundPreferenceValue.equals("3")) {
                                try {
                                    if (dialog == null) {
                                        // activity is set in onActivityCreated; if it is still
                                        // null, the exception is swallowed and no dialog appears.
                                        LayoutInflater inflater = activity.getLayoutInflater();
                                        View dialogView = inflater.inflate(R.layout.request_project_permission, null);
                                        dialog = new AlertDialog.Builder(activity)
                                                .setTitle(R.string.request_project_permission_title)
                                                .setView(dialogView)
                                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Intent intent = new Intent(context, ProjectionActivity.class);
                                                        startActivity(intent);
                                                    }
                                                })
                                                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        try {
                                                            if (backgroundPreference != null) {
                                                                // On cancel, backgroundPreference.a() is called, and
                                                                // any exception it throws is ignored.
                                                                backgroundPreference.a();
                                                            }
                                                        } catch (Throwable e) {
                                                        }
                                                    }
                                                }).create();
                                    }
                                    dialog.show();
                                } catch (Throwable e) {
                                }
                            }

                        }
                        break;
                    case "show_notification":
                        // The snackbar's view gets the accent color background before the code
                        // below passes the snackbar to the manager.
                        BaseTransientBottomBar snackbar = Snackbar.a(activity.getWindow().getDecorView().findViewById(android.R.id.content));
                        snackbar.view.setBackgroundResource(R.color.colorAccent);
                        // Hands the snackbar to the manager, which shows or queues it
                        SnackbarManager manager = SnackbarManager.getInstance();
                        int duration = snackbar.duration;
                        SnackbarManager.Callback callback = snackbar.managerCallback;
                        // Under the manager's lock: if this callback is current, its duration is
                        // updated and its timeout restarted. Otherwise it becomes the next record,
                        // reusing an existing next record for the same callback. If cancel on the
                        // current record returns true, the code stops there; otherwise current is
                        // cleared and showNext runs.
                        synchronized (manager.lock) {
                            if (manager.isCurrent(callback)) {
                                manager.current.duration = duration;
                                manager.handler.removeCallbacksAndMessages(manager.current);
                                manager.scheduleTimeout(manager.current);
                                // This break leaves the switch from inside the synchronized block,
                                // and the lock is released on the way out.
                                break;
                            }
                            if (manager.isNext(callback)) {
                                manager.next.duration = duration;
                            } else {
                                manager.next = new SnackbarManager.SnackbarRecord(duration, callback);
                            }
                            if (manager.current != null && manager.cancel(manager.current, 4)) {
                                break;
                            }
                            manager.current = null;
                            manager.showNext();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Throwable ignored) {
            }
        }

    }
    /**
     * Any exception, such as a non-boolean value stored under the key, yields false.
     */
    private boolean getBoolPreference(String key) {
        boolean defValue = false;
        try {
            return preferences.getBoolean(key, defValue);
        } catch (Throwable e) {
            return defValue;
        }
    }

    /**
     * Sends an empty request. Nothing happens if interstitialAd was never created.
     */
    private void requestNewInterstitial() {
        try {
            // Exceptions from building or loading are swallowed, so a failed request leaves no ad
            // loaded and the next onResume tries again.
            AdRequestData adRequest = new AdRequestData.Builder()
                    .build();
            if (interstitialAd != null) {
                interstitialAd.loadAd(adRequest);
            }
        } catch (Throwable e) {

        }
    }

}
