/*
 * Single-choice app list bound to clock_app; a tap stores the package and closes.
 */
package com.welveno.activity;

/**
 * Chooses the app that the panel's clock tile opens, stored under clock_app.
 */
public class ChooseClockSettings extends AppListActivity {
    public ChooseClockSettings() {
        super("clock_app");
    }
}
