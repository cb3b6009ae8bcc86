package ysdk.shell.impl.core.module.icon.floating;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import ysdk.shell.floatmenu.FloatMenuView;
import ysdk.shell.impl.core.base.text.StringUtils;

/** Owns the floating menu's window. */
public class FloatMenuManager {
    private static final FloatMenuManager INSTANCE = new FloatMenuManager();

    private FloatMenuView menu;
    private WindowManager windowManager;
    private volatile String activeUrl;

    public static FloatMenuManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the menu (initialized and refreshed by the host) over the activity in a window of its
     * own, and opens the active URL when one is set.
     */
    public synchronized void show(Activity activity, FloatMenuView menu) {
        // Any menu already shown is taken down first, so at most one menu window exists.
        resetState();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        windowManager = activity.getWindowManager();
        windowManager.addView(menu, lp);
        // Flagged as showing only after addView succeeds.
        menu.isShowing = true;
        this.menu = menu;
        // Read once, so a concurrent setActiveUrl cannot change the URL between the check and the
        // load.
        String url = activeUrl;
        if (!StringUtils.isEmpty(url)) {
            menu.loadUrl(url);
        }
    }

    /** Takes the menu's window down. */
    public synchronized void resetState() {
        if (menu != null) {
            menu.isShowing = false;
            // Removed only while still attached, since removing a detached view throws.
            if (menu.getParent() != null) {
                windowManager.removeView(menu);
            }
            menu = null;
        }
    }

    /** The URL the menu opens when it is shown next; with null or "", show() loads no URL. */
    public void setActiveUrl(String url) {
        // Volatile and unsynchronized, so it may be set from any thread.
        activeUrl = url;
    }
}
