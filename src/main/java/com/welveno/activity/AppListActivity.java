/*
 * Shows every launcher activity as a checked list and stores the tapped one's package name in
 * default shared preferences under the subclass's key. onCreate fills apps and a label list in one
 * sorted order, so a list position indexes both. isChosen and packageName are the hooks that
 * subclasses reuse or override to read and write other shapes of the stored value.
 */
package com.welveno.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps with the current choice checked. A pick stores the app's package name
 * under key and closes the list.
 */
public class AppListActivity extends ListActivity {
    protected final String key;
    private final int choiceMode;
    /**
     * Filled once in onCreate in label order, so adapter positions index straight into it.
     */
    protected final List<ResolveInfo> apps = new ArrayList<>();
    protected SharedPreferences preferences;

    protected AppListActivity(String key) {
        this(key, ListView.CHOICE_MODE_SINGLE);
    }

    protected AppListActivity(String key, int choiceMode) {
        this.key = key;
        this.choiceMode = choiceMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PackageManager packageManager = getPackageManager();
        // There is one entry per launcher activity, so an app with two launcher activities is
        // listed twice.
        apps.addAll(packageManager.queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0));
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(packageManager));
        List<CharSequence> labels = new ArrayList<>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(packageManager));
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_checked, labels));
        getListView().setChoiceMode(choiceMode);
        // With nothing stored, isChosen compares against null and returns false, so no row is
        // checked.
        for (int i = 0; i < apps.size(); i++) {
            if (isChosen(packageName(i))) {
                getListView().setItemChecked(i, true);
            }
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // apply writes in the background, and finish closes the list without waiting for the
        // write.
        preferences.edit().putString(key, packageName(position)).apply();
        finish();
    }

    protected boolean isChosen(String packageName) {
        return packageName.equals(preferences.getString(key, null));
    }

    protected String packageName(int position) {
        return apps.get(position).activityInfo.packageName;
    }
}
