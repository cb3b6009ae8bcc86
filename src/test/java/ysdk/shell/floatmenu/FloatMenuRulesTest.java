/*
 * Checks rules of a FloatMenuView built through FloatMenuTestBase: an empty tab list, a gradient
 * background over a colour, a bad colour logged rather than thrown, the nickname from cached and
 * failed user lookups, when tab duration is reported, the back key and the slide-out direction.
 * Reports are read in two ways: as posts received by the local server through reports, and as log
 * lines under the ReportManager tag through localReports.
 */
package ysdk.shell.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

import app.icon.view.IconPrefs;
import ysdk.shell.impl.core.base.image.ImageLoader;

/** The rules the floating menu rests on: configuration, background, user info, tab timing, closing. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuRulesTest extends FloatMenuTestBase {

    @Test
    public void noTabsBuildsNoneAndTheCloseReportHasNoTab() throws Exception {
        // Replaces the base's two-tab configuration before the menu is opened.
        TabConfigManager.getInstance().setConfig("{\"tabs\":[]}");
        openMenu();
        assertEquals(0, ((LinearLayout) view("com_tencent_ysdk_icon_float_view_vertical_Item")).getChildCount());
        view("com_tencent_ysdk_float_window_empty_area").performClick();
        // Waits for one close report; with no tab there is nothing to name, so it has closeType 2
        // and no iconName key.
        Map<String, String> close = reports("YSDK_Icon_FLOAT_CLOSE", 1).get(0);
        assertEquals("2", close.get("closeType"));
        assertFalse(close.containsKey("iconName"));
    }

    @Test
    public void gradientImageTakesPrecedenceOverColour() throws Exception {
        // Both a colour and a gradient URL are given; the gradient is fetched and the background
        // ends up not being a plain colour.
        config(false, "\"bgColor\":\"#123456\",\"bgGradientUrl\":\"" + server.url("/grad.png") + "\"");
        openMenu();
        // Up to three requests are awaited, and exactly one of them must be for /grad.png.
        assertEquals(1, server.await(3, 5000).stream().filter(r -> r.uri.equals("/grad.png")).count());
        assertFalse(view("com_tencent_ysdk_float_window_sidebar_background").getBackground() instanceof ColorDrawable);
    }

    @Test
    public void malformedColourIsReportedNotThrown() throws Exception {
        config(false, "\"bgColor\":\"blue-ish\"");
        // openMenu returns normally; the failure shows only as an ERROR log carrying an
        // IllegalArgumentException.
        openMenu();
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK_REPORT")) {
            // The |= keeps the flag set once any one item matches.
            reported |= item.type == Log.ERROR && item.throwable instanceof IllegalArgumentException;
        }
        assertTrue(reported);
    }

    @Test
    public void cachedUserIsShownWithoutAQuery() {
        c.a().a("open1", "Cached Name", server.url("/cached.png"));
        openMenu();
        // The nickname shown is the one given two lines up, not the one from setUp.
        assertEquals("Cached Name", ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getText().toString());
    }

    @Test
    public void failedUserQueryLeavesTheNicknameEmpty() {
        com.tencent.ysdk.module.user.PersonInfo other = new com.tencent.ysdk.module.user.PersonInfo();
        other.openId = "someone-else";
        // The user info now carries a different open id from the login's open1.
        ysdk.shell.impl.core.module.user.LoginSession.getInstance().setUserInfo(other);
        openMenu();
        assertEquals("", ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getText().toString());
        assertEquals("", c.a().a("open1"));
        boolean warned = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK")) {
            warned |= item.msg.equals("query user info is bad");
        }
        assertTrue(warned);
    }

    @Test
    public void durationIsReportedOnlyWhenTheTabChanges() throws Exception {
        openMenu();
        LinearLayout tabs = view("com_tencent_ysdk_icon_float_view_vertical_Item");
        // Clicking tab 0 again sends no duration report; switching to tab 1 and back sends two,
        // while each of the three clicks sends a click report.
        tabs.getChildAt(0).performClick();
        assertEquals(0, localReports("YSDK_Icon_FLOAT_TAB_DURATION"));
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        assertEquals(2, localReports("YSDK_Icon_FLOAT_TAB_DURATION"));
        assertEquals(3, reports("YSDK_Icon_ITEM_ONCLICK", 3).size());
    }

    @Test
    public void backKeyActsOnReleaseAndDisablesTheTabs() {
        openMenu();
        // Back down is not consumed and starts no animation; back up is consumed and leaves the
        // tabs unclickable.
        assertFalse(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(view("com_tencent_ysdk_icon_floatwindow").getAnimation());
        assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(((LinearLayout) view("com_tencent_ysdk_icon_float_view_vertical_Item")).getChildAt(1).isClickable());
    }

    @Test
    public void menuSlidesOutTowardTheIconsSide() {
        openMenu();
        assertEquals(-100f, slideOutX(), 0.01f);
        // A position near the right edge, saved under the base's app id app1, turns the slide from
        // -100 to +100.
        IconPrefs.saveViewPosition("app1", ImageLoader.getScreenWidth(activity) - 10, 0);
        assertEquals(100f, slideOutX(), 0.01f);
    }

    private float slideOutX() {
        View container = view("com_tencent_ysdk_icon_floatwindow");
        // The animation is cleared first, so the one read below comes from this back press.
        container.clearAnimation();
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Animation a = container.getAnimation();
        // Sizes the view and its parent at 100 by 10, so a result of -100 is one full view width
        // to the left.
        a.initialize(100, 10, 100, 10);
        a.setStartTime(0);
        Transformation t = new Transformation();
        // Samples the animation at time 400 after a start of 0 and reads the X translation from
        // its matrix.
        a.getTransformation(400, t);
        float[] v = new float[9];
        t.getMatrix().getValues(v);
        return v[Matrix.MTRANS_X];
    }

    private static int localReports(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("YSDK ReportManager")) {
            // The trailing & keeps a longer event name that begins with the same text from being
            // counted.
            n += item.msg.startsWith("event=" + event + "&") ? 1 : 0;
        }
        return n;
    }
}
