/*
 * A centred horizontal layout holding a single 14sp label. Its own layout params depend on the
 * orientation passed in.
 */
package ysdk.shell.floatmenu;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A tab of the floating menu: its label, stacked in landscape, side by side in portrait. */
public class TabView extends LinearLayout {
    /**
     * Package-visible so that TabItem.bindView can set the label's font and colour directly.
     */
    final TextView label;

    public TabView(Context context, boolean isLandscape) {
        super(context);
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // 48dp in pixels, used as the height in landscape. In portrait the width is 0 with weight
        // 1, so tabs share the row equally.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        setLayoutParams(isLandscape ? new LayoutParams(LayoutParams.MATCH_PARENT, height)
                : new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
    }
}
