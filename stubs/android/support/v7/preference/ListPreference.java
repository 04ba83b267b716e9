// Stand-in for the support library's android.support.v7.preference.ListPreference: a single-choice
// dialog that persists the chosen entry value as a string and shows the chosen entry as summary.
package android.support.v7.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public class ListPreference extends Preference {
    private CharSequence[] entries;
    public CharSequence[] mEntryValues;
    // The value persisted before the latest choice, which a() puts back
    private String previousValue;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs,
                new int[] {android.R.attr.entries, android.R.attr.entryValues});
        entries = a.getTextArray(0);
        mEntryValues = a.getTextArray(1);
        a.recycle();
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries;
        showSummary();
    }

    @Override
    protected void onAttachedToHierarchy(android.preference.PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        showSummary();
    }

    @Override
    protected void onClick() {
        // Opens an AlertDialog directly; the library's row instead asks its PreferenceManager to
        // show a dialog fragment.
        new AlertDialog.Builder(getContext())
                .setTitle(getTitle())
                .setSingleChoiceItems(entries, indexOf(getPersistedString(null)), (dialog, which) -> {
                    dialog.dismiss();
                    previousValue = getPersistedString(null);
                    // Persists the choice without callChangeListener; the library's dialog calls
                    // it first and skips the value when it returns false.
                    setValue(mEntryValues[which].toString());
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Puts back the value persisted before the latest choice.
     */
    public void a() {
        setValue(previousValue);
    }

    private void setValue(String value) {
        if (value == null) {
            getSharedPreferences().edit().remove(getKey()).apply();
        } else {
            persistString(value);
        }
        showSummary();
    }

    private int indexOf(String value) {
        for (int i = 0; mEntryValues != null && i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    private void showSummary() {
        int index = indexOf(getPersistedString(null));
        if (entries != null && index >= 0 && index < entries.length) {
            setSummary(entries[index]);
        }
    }
}
