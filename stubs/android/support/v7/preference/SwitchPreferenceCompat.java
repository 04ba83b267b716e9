// Stand-in for the support library's android.support.v7.preference.SwitchPreferenceCompat: a row
// with a switch whose click flips and persists a boolean.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Switch;

public class SwitchPreferenceCompat extends Preference {
    private boolean checked;

    public SwitchPreferenceCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(com.aybiphonex.ios.control.center.R.layout.preference_switch);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Ignores defaultValue and falls back to false; the library falls back to the given
        // default.
        checked = getPersistedBoolean(false);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        Switch widget = view.findViewById(com.aybiphonex.ios.control.center.R.id.switch_widget);
        if (widget != null) {
            widget.setChecked(checked);
        }
    }

    @Override
    protected void onClick() {
        setChecked(!checked);
        super.onClick();
    }

    /**
     * Sets and persists the switch state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        persistBoolean(checked);
        notifyChanged();
    }
}
