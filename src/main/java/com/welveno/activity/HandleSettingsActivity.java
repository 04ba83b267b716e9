/*
 * Binds the handle settings screen to shared preferences. Two radio groups map button tags to int
 * values under position and color, and a seek bar writes size. ControlCenterService listens for
 * these keys and redraws the handle, so each change shows at once.
 */
package com.welveno.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.aybiphonex.ios.control.center.R;

/**
 * Edits the handle: position (0 left, 1 right, 2 bottom), size in dp and colour.
 */
public class HandleSettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_settings);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default 2 matches the bottom position that ControlCenterService assumes when nothing
        // is stored.
        bindGroup(R.id.position_group, "position", 2);
        bindGroup(R.id.color_group, "color", getResources().getColor(R.color.handle_color_default));
        SeekBar sizeBar = (SeekBar) findViewById(R.id.size_bar);
        sizeBar.setProgress(preferences.getInt("size", getResources().getInteger(R.integer.handle_size_default)));
        sizeBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Checks the button whose tag holds the stored value; a check stores its tag's value.
     */
    private void bindGroup(int groupId, String key, int defaultValue) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        int value = preferences.getInt(key, defaultValue);
        // Buttons are checked before the listener is set, so loading the stored value writes
        // nothing back.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            button.setChecked(tagValue(button) == value);
        }
        group.setOnCheckedChangeListener((radioGroup, checkedId) ->
                preferences.edit().putInt(key, tagValue((RadioButton) findViewById(checkedId))).apply());
    }

    // Tags hold the values in hexadecimal: positions "0" to "2", colours as AARRGGBB
    private static int tagValue(RadioButton button) {
        // Parsing as a long and then casting keeps the top bit: "FF000000" is 4278190080 as a long
        // and -16777216 as an int, with the same ARGB bits.
        return (int) Long.parseLong((String) button.getTag(), 16);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only moves made by touch are stored, so the setProgress call in onCreate writes nothing.
        // A size of 0 is stored as 1.
        if (fromUser) {
            preferences.edit().putInt("size", Math.max(progress, 1)).apply();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
