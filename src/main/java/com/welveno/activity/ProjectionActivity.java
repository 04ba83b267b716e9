/*
 * Bridges the system screen-capture consent dialog and ControlCenterService. It opens the dialog
 * once, then either forwards the result code and data intent to the service or downgrades the
 * background setting, finishing in both cases.
 */
package com.welveno.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.welveno.service.ControlCenterService;

/**
 * Asks for screen capture for the blurred background. A grant goes to ControlCenterService; a
 * refusal puts preference_background back to "2".
 */
public class ProjectionActivity extends Activity {
    private static final int REQUEST_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the request is already pending, so the user is not asked twice.
        if (savedInstanceState == null) {
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The service needs both the code and the data intent to build its MediaProjection.
        if (resultCode == RESULT_OK && data != null) {
            startService(new Intent(this, ControlCenterService.class)
                    .putExtra(ControlCenterService.EXTRA_RESULT_CODE, resultCode)
                    .putExtra(ControlCenterService.EXTRA_PROJECTION_DATA, data));
        } else {
            // "2" is the dark dim that ControlCenterService uses when it has no capture grant.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("preference_background", "2").apply();
        }
        finish();
    }
}
