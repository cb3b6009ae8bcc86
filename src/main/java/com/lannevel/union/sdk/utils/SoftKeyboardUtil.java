package com.lannevel.union.sdk.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Counts how often the soft keyboard came up: in all (num) and in the current activity (num2). The
 * keyboard counts as up while it covers more than a quarter of the window.
 */
public class SoftKeyboardUtil {
    private static final SoftKeyboardUtil INSTANCE = new SoftKeyboardUtil();
    private int showKeyboardNum;
    private int showKeyboardNum2;
    private boolean shown;

    public static SoftKeyboardUtil getInstance() {
        return INSTANCE;
    }

    /** Starts watching the activity's window; the per-activity count starts over. */
    public void attach(Activity activity) {
        final View root = activity.getWindow().getDecorView();
        // Each attach adds one more listener, and listeners of earlier activities keep feeding the
        // same counters.
        synchronized (this) {
            showKeyboardNum2 = 0;
            shown = false;
        }
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                int height = root.getRootView().getHeight();
                // Up when the window part below the visible frame exceeds a quarter of the root
                // height. E.g. root 2400 px, visible bottom 1500: 900 > 600, so up.
                onLayout(height > 0 && height - r.bottom > height / 4);
            }
        });
    }

    synchronized void onLayout(boolean keyboardUp) {
        // Counts only the change from down to up, so repeated layouts while the keyboard stays up
        // count once.
        if (keyboardUp && !shown) {
            showKeyboardNum++;
            showKeyboardNum2++;
        }
        shown = keyboardUp;
    }

    public synchronized int getShowKeyboardNum() {
        return showKeyboardNum;
    }

    public synchronized int getShowKeyboardNum2() {
        return showKeyboardNum2;
    }
}
