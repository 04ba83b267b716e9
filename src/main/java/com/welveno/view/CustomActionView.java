/*
 * Base tile for the favourite app slots, where each subclass passes its preference key. A tap runs
 * openApp with that key. On attach, refresh looks up the stored package and puts its label and a
 * top icon on the first child.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.widget.TextView;

import com.welveno.activity.FavoriteApplicationActivity;

/**
 * A favourite app's tile: shows the icon and label of the app stored under key and opens it on a
 * tap; with none stored, a tap opens FavoriteApplicationActivity.
 */
public class CustomActionView extends TileView {
    private final String key;

    CustomActionView(Context context, AttributeSet attrs, String key) {
        super(context, attrs);
        this.key = key;
        // When no package is stored, or the stored one has no launch intent, openApp falls back to
        // the favourite picker and then closes the panel.
        setOnClickListener(view -> openApp(key, new Intent(context, FavoriteApplicationActivity.class)));
    }

    @Override
    protected void refresh() {
        // Any failure, such as a stored package that is no longer installed, leaves the child's
        // text and icon as inflated.
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo info = packageManager.getApplicationInfo(
                    PreferenceManager.getDefaultSharedPreferences(context).getString(key, null), 0);
            // The tile's label shows the app's name under its icon
            TextView label = (TextView) getChildAt(0);
            label.setText(packageManager.getApplicationLabel(info));
            Drawable icon = packageManager.getApplicationIcon(info);
            // The icon is 32 dp: at density 3.0 that is 96 px, truncated by the cast.
            int size = (int) (32 * getResources().getDisplayMetrics().density);
            icon.setBounds(0, 0, size, size);
            label.setCompoundDrawables(null, icon, null, null);
        } catch (Throwable ignored) {
        }
    }
}
