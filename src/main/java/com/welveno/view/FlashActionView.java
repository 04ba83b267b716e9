/*
 * Flash tile that builds one torch controller chosen by API level and loads the fade-in animation
 * for clicks. showState runs in the constructor, so the tile starts at alpha 0.3 until enabled is
 * set.
 */
package com.welveno.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.aybiphonex.ios.control.center.R;

import unnamed.FlashController;
import unnamed.LegacyFlashController;

/**
 * The flash tile: the torch through FlashController from API 23, LegacyFlashController below.
 */
public class FlashActionView extends TileView {
    public FlashController controller;
    public LegacyFlashController legacyController;
    public final Animation clickAnimation;

    public FlashActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only one of controller and legacyController is set and the other stays null, so callers
        // must branch on the API level the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            controller = new FlashController(context);
        } else {
            legacyController = new LegacyFlashController();
        }
        clickAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        showState();
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
