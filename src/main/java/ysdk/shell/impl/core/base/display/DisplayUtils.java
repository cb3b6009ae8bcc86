/*
 * Reads the current orientation from the resources' configuration.
 */
package ysdk.shell.impl.core.base.display;

import android.content.Context;

/**
 * The screen's orientation as Configuration.ORIENTATION_* (1 portrait, 2 landscape).
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * This returns the orientation value, not a display rotation, because it only calls
     * getOrientation.
     */
    public static int getRotation(Context context) {
        return getOrientation(context);
    }
}
