// Stand-in for the support library's android.support.v7.widget.RecyclerView: a plain view class,
// enough for the settings screens' lookup of their list.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RecyclerView extends ViewGroup {
    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, unlike RecyclerView, whose layout manager positions its children.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
