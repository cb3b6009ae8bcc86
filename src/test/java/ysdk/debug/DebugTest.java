/*
 * Checks DebugManager's floating debug icon and panel in a Robolectric activity, reaching the icon
 * and panel views the manager holds by reflection. setUp nulls the static instance and
 * windowManager fields, so each test gets a new manager bound to its own activity and login, and
 * it sets the login before getInstance. The tests step the main looper clock to time the icon's
 * appearance and drive the icon with raw touch events. Panel buttons are found by their label
 * text.
 */
package ysdk.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import app.storage.KeyValueStore;
import ysdk.debug.ui.DebugPanel;
import ysdk.debug.ui.FloatingDebugIcon;
import ysdk.shell.impl.core.module.user.LoginSession;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {
    /**
     * The key that the panel's domain buttons write in KeyValueStore.
     */
    private static final String DOMAIN_KEY = "key_debug_http_domain";
    private Activity activity;
    private DebugManager manager;

    /**
     * Always looks the field up on DebugManager, so owner must be a DebugManager, or null for a
     * static field.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = DebugManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Setting with a null owner works only for a static field.
     */
    private static void clearStatic(String name) throws Exception {
        Field f = DebugManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        // Both statics are nulled before getInstance runs below, so no manager or window manager
        // from an earlier test carries over.
        clearStatic("instance");
        clearStatic("windowManager");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        d.setConfig(d.APP_ID, "app-1");
        d.setConfig(d.CHANNEL_ID, "ch-7");
        UserLoginRet ret = new UserLoginRet();
        ret.open_id = "open-1";
        ret.pf = "pf-1";
        ret.pf_key = "key-1";
        // The login is in place before the manager is made; tearDown clears it so later tests
        // start signed out.
        LoginSession.getInstance().setLoginRet(ret);
        manager = DebugManager.getInstance();
    }

    @After
    public void tearDown() {
        LoginSession.getInstance().setLoginRet(null);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0.
        MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
        // handled, so the rest of the gesture reaches the icon
        assertTrue(v.dispatchTouchEvent(ev));
        ev.recycle();
    }

    private static void idle(long ms) {
        // Moves the main looper clock forward by ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(DebugPanel panel) {
        // Child 0 is the info text; the buttons come after it.
        return ((TextView) panel.getChildAt(0)).getText().toString();
    }

    private static void click(DebugPanel panel, String label) {
        for (int i = 0; i < panel.getChildCount(); i++) {
            View child = panel.getChildAt(i);
            // Child 0 is skipped so the info text can never be mistaken for a button.
            if (child != panel.getChildAt(0) && label.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void iconAppearsAfterThreeSecondsTapOpensPanelDragSnapsLeft() throws Exception {
        FloatingDebugIcon icon = (FloatingDebugIcon) field(manager, "floatingIcon");
        DebugPanel panel = (DebugPanel) field(manager, "debugPanel");
        manager.showDebugIcon(activity);
        // At 2999 ms the icon is still detached and one more millisecond attaches it, so the delay
        // is exactly 3000 ms.
        idle(2999);
        assertNull(icon.getParent());
        idle(1);
        assertTrue(icon.getParent() != null);

        // A move of 5 px on each axis still counts as a tap and opens the panel.
        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 15, 15);
        touch(icon, MotionEvent.ACTION_UP, 15, 15);
        assertTrue(panel.getParent() != null);
        assertTrue(text(panel).contains("openid: open-1"));
        click(panel, "Close");
        assertNull(panel.getParent());

        touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
        touch(icon, MotionEvent.ACTION_MOVE, 200, 300);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // 190 equals the finger's x travel from 10 to 200.
        assertEquals(190, lp.x);
        int y = lp.y;
        touch(icon, MotionEvent.ACTION_UP, 200, 300);
        // Release sets x to 0 and leaves y as the move set it; the drag opened no panel.
        assertEquals(0, lp.x);
        assertEquals(y, lp.y);
        assertNull(panel.getParent());

        manager.hideDebugIcon();
        assertNull(icon.getParent());
        // Showing the icon again after hide waits the full 3000 ms once more.
        manager.showDebugIcon(activity);
        idle(3000);
        assertTrue(icon.getParent() != null);
        assertEquals(View.VISIBLE, icon.getVisibility());
    }

    @Test
    public void debugInfoClipboardAndDomainThroughThePanel() throws Exception {
        String info = manager.getDebugInfo();
        // Each field is a "name: value" line ending in a newline, starting with pkgName and then
        // appid.
        assertTrue(info, info.startsWith("pkgName: " + activity.getPackageName() + "\nappid: app-1\n"));
        assertTrue(info, info.contains("\nqimei: " + YSDKApi.getQImei() + "\nqimei36: " + YSDKApi.getQImei36()
                + "\nopenid: open-1\npf: pf-1\npfkey: key-1\n"));
        assertEquals("ch-7", manager.getChannelId());

        manager.showDebugIcon(activity);
        manager.showDebugPanel();
        DebugPanel panel = (DebugPanel) field(manager, "debugPanel");
        assertEquals(info, text(panel));

        click(panel, "Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(info, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Test domain and Release domain each store their own value under DOMAIN_KEY; Clear domain
        // removes the key, so get returns null.
        click(panel, "Test domain");
        assertEquals("https://ysdktest.qq.com", KeyValueStore.get(DOMAIN_KEY));
        click(panel, "Release domain");
        assertEquals("https://ysdk.qq.com", KeyValueStore.get(DOMAIN_KEY));
        click(panel, "Clear domain");
        assertNull(KeyValueStore.get(DOMAIN_KEY));
    }

    @Test
    public void panelWithoutLoginSaysSo() throws Exception {
        // With no login, the panel text is only "not logged in".
        LoginSession.getInstance().setLoginRet(null);
        manager.showDebugIcon(activity);
        manager.showDebugPanel();

        DebugPanel panel = (DebugPanel) field(manager, "debugPanel");
        assertTrue(panel.getParent() != null);
        assertEquals("not logged in", text(panel));
    }
}
