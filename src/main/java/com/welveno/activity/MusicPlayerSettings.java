/*
 * App list whose stored value is a JSON object rather than a bare package name. player() reads one
 * field of it back for any caller, and isChosen uses it to check the current row.
 */
package com.welveno.activity;

import android.content.Context;
import android.preference.PreferenceManager;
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

    /**
     * A field of the stored music_player JSON, or fallback when none is stored or it does not parse.
     */
    public static String player(Context context, String field, String fallback) {
        try {
            // The "" default is not valid JSON and throws, and so does a missing field, so both
            // cases end at fallback.
            return new JSONObject(PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("music_player", "")).getString(field);
        } catch (Throwable e) {
            return fallback;
        }
    }

    // The stored JSON's package is the current player
    @Override
    protected boolean isChosen(String packageName) {
        return packageName.equals(player(this, "package", null));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        try {
            JSONObject player = new JSONObject();
            player.put("app", apps.get(position).loadLabel(getPackageManager()).toString());
            player.put("package", packageName(position));
            // key is "music_player", the same name that player() reads. If building the JSON
            // throws, nothing is stored and the list still closes.
            preferences.edit().putString(key, player.toString()).apply();
        } catch (Throwable ignored) {
        }
        finish();
    }
}
