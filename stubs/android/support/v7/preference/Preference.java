// Stand-in for the support library's android.support.v7.preference.Preference, which no reachable
// registry serves: a row of the framework's android.preference list, with the members the app calls.
package android.support.v7.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A settings row. A click is handed to mOnClickListener.
 */
public class Preference extends android.preference.Preference {
    public final String mKey;
    public final Context mContext;
    public OnPreferenceClickListener mOnClickListener;

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copied once, so a later setKey leaves mKey behind, unlike the library's key field.
        mKey = getKey();
        mContext = context;
    }

    @Override
    protected void onClick() {
        if (mOnClickListener != null) {
            mOnClickListener.onPreferenceClick(this);
        }
    }

    public interface OnPreferenceClickListener {
        boolean onPreferenceClick(Preference preference);
    }
}
