/*
 * Single-choice app list bound to camera_app; a tap stores the package and closes.
 */
package com.welveno.activity;

/**
 * Chooses the app that the panel's camera tile opens, stored under camera_app.
 */
public class ChooseCameraSettings extends AppListActivity {
    public ChooseCameraSettings() {
        super("camera_app");
    }
}
