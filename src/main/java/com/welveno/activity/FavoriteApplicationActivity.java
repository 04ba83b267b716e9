/*
 * Multi-choice app list. Every tap rewrites all four favorite_ slots from the list's checked rows,
 * and isChosen checks a row when its package sits in any slot.
 */
package com.welveno.activity;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses up to four favourite apps, stored as favorite_1 to favorite_4 in list order.
 */
public class FavoriteApplicationActivity extends AppListActivity {
    private static final int MAX_FAVORITES = 4;

    public FavoriteApplicationActivity() {
        super("favorite_", ListView.CHOICE_MODE_MULTIPLE);
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // ListView has already flipped the tapped row before this callback, so the set includes
        // the new pick.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < apps.size(); i++) {
            if (checked.get(i)) {
                chosen.add(packageName(i));
            }
        }
        // A fifth pick is undone
        if (chosen.size() > MAX_FAVORITES) {
            // Nothing is written, so the four stored favourites stay as they were.
            listView.setItemChecked(position, false);
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Slots follow list order, not tap order: checking row 7 and then row 2 stores row 2 as
        // favorite_1. With three rows checked, favorite_4 is removed.
        for (int n = 1; n <= MAX_FAVORITES; n++) {
            if (n <= chosen.size()) {
                editor.putString(key + n, chosen.get(n - 1));
            } else {
                editor.remove(key + n);
            }
        }
        editor.apply();
    }

    @Override
    protected boolean isChosen(String packageName) {
        for (int n = 1; n <= MAX_FAVORITES; n++) {
            if (packageName.equals(preferences.getString(key + n, null))) {
                return true;
            }
        }
        return false;
    }
}
