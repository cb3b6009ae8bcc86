package app.common.device.notch;

import android.content.Context;

/**
 * Gives the notch of the window a context shows.
 */
public interface NotchController {
    /**
     * NotchHelper always returns an object, with an empty rectangle when there is no notch.
     */
    NotchInfo getNotchInfo(Context context);
}
