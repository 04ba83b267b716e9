/*
 * Camera tile whose fade-out end opens its app through openApp instead of only showing its state.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.AttributeSet;

/**
 * The camera tile: opens the app stored under camera_app, or the system's default camera.
 */
public class CameraActionView extends TileView {
    public CameraActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFadedOut() {
        // With no usable camera_app, the still-image camera action starts; a failure shows a
        // toast.
        openApp("camera_app", new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
