/*
 * Finds the device's notch by asking the activity window's insets first and the default display
 * second, then keeps only the first non-empty bounding rectangle in a fresh NotchInfo. One
 * stateless shared instance is handed out by both static getters, so callers need no setup and no
 * order of calls.
 */
package app.common.device.notch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Reads the notch from Android's display cutout (Android 9 and later): the cutout of the activity's
 * window, else of its display. Older systems report no notch.
 */
public final class NotchHelper implements NotchController {
    private static final NotchHelper INSTANCE = new NotchHelper();

    private NotchHelper() {
    }

    public static NotchController getInstance() {
        return INSTANCE;
    }

    public static NotchController getNotchInstance() {
        return INSTANCE;
    }

    @Override
    public NotchInfo getNotchInfo(Context context) {
        DisplayCutout cutout = null;
        // Root insets are null until the decor view is attached, so an activity asked too early
        // falls through to the display's cutout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            if (insets != null) {
                cutout = insets.getDisplayCutout();
            }
        }
        if (cutout == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && context != null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            cutout = display.getCutout();
        }
        // An empty rect here means no cutout, so NotchInfo.isAvailable returns false.
        Rect rect = new Rect();
        if (cutout != null) {
            // Only the first non-empty rect is kept; with two cutouts, only the first one listed
            // is reported.
            for (Rect r : cutout.getBoundingRects()) {
                if (!r.isEmpty()) {
                    rect.set(r);
                    break;
                }
            }
        }
        return new NotchInfo(rect);
    }
}
