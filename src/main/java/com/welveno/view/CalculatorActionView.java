/*
 * Calculator tile whose fade-out end opens the saved calculator app through openApp instead of
 * only showing its state.
 */
package com.welveno.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * The calculator tile: opens the app stored under calculator_app, or the system's default calculator.
 */
public class CalculatorActionView extends TileView {
    public CalculatorActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFadedOut() {
        // When no app is saved, the selector intent matches any app in the calculator category.
        openApp("calculator_app", Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALCULATOR));
    }

    public interface OnStartActivityListener extends CancelListener {
    }
}
