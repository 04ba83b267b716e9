/*
 * Places a MusicControlViewFragment as the whole content of this activity.
 */
package com.welveno.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welveno.fragment.MusicControlViewFragment;

/**
 * Hosts the music control settings.
 */
public class MusicControlActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MusicControlViewFragment())
                    .commit();
        }
    }
}
