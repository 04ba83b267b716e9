package com.welveno.activity;

import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;

/**
 * Chooses the music player. A pick stores music_player as {"app": label, "package": name}.
 */
public class MusicPlayerSettings extends AppListActivity {
    public MusicPlayerSettings() {
        super("music_player");
    }

    // The stored JSON's package is the current player
    @Override
    protected boolean isChosen(String packageName) {
        try {
            return packageName.equals(new JSONObject(preferences.getString(key, "")).getString("package"));
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            JSONObject player = new JSONObject();
            player.put("app", apps.get(position).loadLabel(getPackageManager()).toString());
            player.put("package", packageName(position));
            preferences.edit().putString(key, player.toString()).apply();
        } catch (Throwable ignored) {
        }
        finish();
    }
}
