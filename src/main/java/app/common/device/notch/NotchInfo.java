package app.common.device.notch;

import android.graphics.Rect;

/**
 * The display cutout (notch) of a window: its rectangle in screen pixels, empty when there is none.
 */
public final class NotchInfo {
    private final Rect rect;

    public NotchInfo(Rect rect) {
        // Kept as given, not copied, so changing the caller's Rect changes isAvailable.
        this.rect = rect;
    }

    public Rect getRect() {
        return rect;
    }

    /** True when the window has a notch to keep clear of. */
    public boolean isAvailable() {
        return !rect.isEmpty();
    }
}
