package com.welveno.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.aybiphonex.ios.control.center.R;

import unnamed.FlashController;

/**
 * One large button that switches the torch; it shows the state by alpha (1.0 on, 0.3 off).
 */
public class FlashLayoutExpanded extends FrameLayout {
    private final FlashController controller;
    private boolean on;

    public FlashLayoutExpanded(Context context, AttributeSet attrs) {
        super(context, attrs);
        controller = new FlashController(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View button = findViewById(R.id.flash_button);
        button.setAlpha(0.3f);
        button.setOnClickListener(view -> {
            on = !on;
            if (on) {
                controller.new TurnOnTask().execute();
            } else {
                controller.new TurnOffTask().execute();
            }
            view.setAlpha(on ? 1.0f : 0.3f);
        });
    }
}
