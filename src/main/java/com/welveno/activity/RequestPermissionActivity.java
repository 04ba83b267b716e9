/*
 * Invisible helper started with an action string. It either requests CAMERA and waits for the
 * answer, or opens the write-settings screen and closes at once. canWriteSettings is the entry
 * point for callers that are not activities.
 */
package com.welveno.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Asks for a permission the panel needs: action EXTRA_SETTINGS_PERMISSION opens the system's
 * write-settings screen for this package, EXTRA_CAMERA_PERMISSION requests CAMERA.
 */
public class RequestPermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Runtime requests do not exist below M, so there the camera case falls through to finish.
        if ("EXTRA_CAMERA_PERMISSION".equals(action) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Finishes once the request is answered
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 1);
            return;
        }
        if ("EXTRA_SETTINGS_PERMISSION".equals(action)) {
            try {
                // If no screen handles this intent, the error is swallowed and the activity still
                // finishes.
                startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
            } catch (Throwable ignored) {
            }
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Closes whatever the user answered; the result is not stored here.
        finish();
    }

    /**
     * True when system settings may be written; otherwise opens this screen to ask for it.
     */
    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(context)) {
            return true;
        }
        // NEW_TASK is needed because the context may be a service. False is returned at once,
        // before the user answers, so only a later call after the grant sees true.
        context.startActivity(new Intent(context, RequestPermissionActivity.class)
                .setAction("EXTRA_SETTINGS_PERMISSION").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return false;
    }
}
