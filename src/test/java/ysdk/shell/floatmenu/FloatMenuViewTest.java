/*
 * Exercises the floating menu view under Robolectric inside a test activity: its layout and
 * theming in portrait and landscape, filling in the user and the tabs, tab clicks that load pages
 * with common query parameters, every way of closing it with the close type each one reports,
 * exposure and duration reports, and the spacer, web visibility and release. Each test builds or
 * opens a view held in the shared menu field, drives clicks, key events and looper time, then
 * reads back the loaded URL and the reports sent.
 */
package ysdk.shell.floatmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.ysdk.shell.framework.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ysdk.shell.impl.core.base.image.ImageLoader;
import ysdk.shell.impl.core.module.icon.floating.FloatMenuManager;

/** The floating menu through a real FloatMenuView in an Activity. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuViewTest extends FloatMenuTestBase {

    @Test
    public void portraitLayoutIsThemedOnceAndPreloadsTheFirstTab() {
        menu = new FloatMenuView(activity);
        Button closeButton = view("com_tencent_ysdk_float_window_close_button");
        assertEquals(View.VISIBLE, closeButton.getVisibility());
        // The web view gets 70% of the screen height less the sidebar's height. For a 1000 px
        // screen and a 120 px sidebar that is 700 - 120 = 580; the cast truncates the product
        // before the subtraction.
        int expected = (int) (ImageLoader.getScreenHeight(activity) * 0.7)
                - view("com_tencent_ysdk_icon_sidebar").getLayoutParams().height;
        assertEquals(expected, view("com_tencent_ysdk_icon_web_browser_view").getLayoutParams().height);
        ImageView close = view("com_tencent_ysdk_floating_window_close");
        // In the light theme the close icon is white at its centre and transparent at its corner.
        assertEquals(Color.WHITE, pixel(close.getDrawable(), false));
        assertEquals(Color.TRANSPARENT, pixel(close.getDrawable(), true));

        menu.initialize();
        assertEquals(Color.parseColor("#F5F6F9"), color(view("com_tencent_ysdk_icon_sidebar")));
        assertEquals(Color.parseColor("#123456"), color(view("com_tencent_ysdk_float_window_sidebar_background")));
        // The first tab's preload runs only once the looper idles. Its URL carries isPreloadUrl=1
        // and the tab name form-encoded, so the space becomes "+".
        idle();
        assertTrue(lastLoaded(), lastLoaded().startsWith(
                server.url("/gift?x=1&isPreloadUrl=1&uniq_id=u1&tabName=Gift+Box&version=")));

        // A second view built in the same activity leaves the sidebar background null, so theming
        // is applied once and not again for later views.
        FloatMenuView second = new FloatMenuView(activity);
        second.initialize();
        assertNull(second.findViewById(view("com_tencent_ysdk_icon_sidebar").getId()).getBackground());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeLayoutInTheDarkTheme() throws Exception {
        config(true, "");
        menu = new FloatMenuView(activity);
        assertTrue(menu.isLandscapeActivity(activity));
        // Landscape has no separate close button.
        assertNull(view("com_tencent_ysdk_float_window_close_button"));
        ImageView close = view("com_tencent_ysdk_floating_window_close");
        assertEquals(Color.BLACK, pixel(close.getDrawable(), false));
        // In the dark theme the close icon is black at both the centre and the corner.
        assertEquals(Color.BLACK, pixel(close.getDrawable(), true));
        menu.initialize();
        assertEquals(Color.parseColor("#202127"), color(view("com_tencent_ysdk_icon_sidebar")));
        assertEquals(Color.parseColor("#202127"), pixel(view("com_tencent_ysdk_float_window_sidebar_background").getBackground(), false));
        assertEquals(Color.parseColor("#A6FFFFFF"),
                ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getCurrentTextColor());
    }

    @Test
    public void refreshFillsTheUserAndBuildsTheTabsFirstSelected() throws Exception {
        openMenu();
        assertEquals("Player One", ((TextView) view("com_tencent_ysdk_float_window_nick_name")).getText().toString());
        assertEquals(server.url("/avatar.png"), c.a().a("open1"));
        LinearLayout tabs = view("com_tencent_ysdk_icon_float_view_vertical_Item");
        // Two tabs are built and the first is selected; the selected label is black and the other
        // is black at alpha A6.
        assertEquals(2, tabs.getChildCount());
        TabView first = (TabView) tabs.getChildAt(0);
        TabView second = (TabView) tabs.getChildAt(1);
        assertEquals("Gift Box", first.label.getText().toString());
        assertTrue(first.isSelected());
        assertFalse(second.isSelected());
        assertEquals(Color.BLACK, first.label.getCurrentTextColor());
        assertEquals(Color.parseColor("#A6000000"), second.label.getCurrentTextColor());
        assertEquals("t1", reports("YSDK_Icon_FLOAT_TAB_SELECT", 1).get(0).get("tabId"));
        // the tabs were built before the idle preload, which is then cancelled
        assertNull(lastLoaded());
    }

    @Test
    public void tabClickHighlightsAndLoadsWithTheCommonParameters() throws Exception {
        openMenu();
        LinearLayout tabs = view("com_tencent_ysdk_icon_float_view_vertical_Item");
        tabs.getChildAt(1).performClick();
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        String tabUrl = server.url("/news?isPreloadUrl=0&uniq_id=u2&tabName=News");
        // The common parameters follow the tab's own query and come before the "#/list" fragment.
        assertEquals(server.url("/news?isPreloadUrl=0&uniq_id=u2&tabName=News&version=1.0.0&pkgname="
                + activity.getPackageName() + "&gameScreenDir=1&scene=20180701&YSDKVersion=1.8.3&isDarkMode=0#/list"),
                lastLoaded());
        Map<String, String> click = reports("YSDK_Icon_ITEM_ONCLICK", 1).get(0);
        assertEquals("News", click.get("iconName"));
        assertEquals("1", click.get("position"));
        // The click report's loadH5 holds the tab URL and fragment without the common parameters.
        assertEquals(tabUrl + "#/list", click.get("loadH5"));
        assertEquals("Click", click.get("action"));
        // Leaving the first tab reports how long Gift Box was shown.
        assertEquals("Gift Box", reports("YSDK_Icon_FLOAT_TAB_DURATION", 1).get(0).get("iconName"));
    }

    @Test
    public void backKeySlidesTheMenuOutAndEveryClosePathReportsItsType() throws Exception {
        openMenu();
        FloatMenuManager.getInstance().show(activity, menu);
        assertTrue(menu.isShowing);
        // Back is consumed, but the menu stays showing while it slides out; only after 500 ms of
        // looper time is it hidden and removed from its parent.
        assertTrue(menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(menu.isShowing);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(menu.isShowing);
        assertNull(menu.getParent());

        // Six closes follow: three view clicks and three page requests with types 3, 2 and 7.
        view("com_tencent_ysdk_floating_window_close").performClick();
        view("com_tencent_ysdk_float_window_empty_area").performClick();
        view("com_tencent_ysdk_float_window_close_button").performClick();
        pageAsksToClose(3);
        pageAsksToClose(2);
        pageAsksToClose(7);
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : reports("YSDK_Icon_FLOAT_CLOSE", 6)) {
            types.add(r.get("closeType"));
            assertEquals("Gift Box", r.get("iconName"));
        }
        // The types are sorted so the check does not depend on the order of the reports.
        Collections.sort(types);
        assertEquals("[1, 1, 1, 2, 2, 3]", types.toString());
        // After all these closes the close button is back at full opacity.
        assertEquals(1f, view("com_tencent_ysdk_float_window_close_button").getAlpha(), 0f);
    }

    @Test
    public void exposureDurationAndAvatarReports() throws Exception {
        openMenu();
        // A finished page load is simulated before the switch, and the exposure report is read
        // once the looper idles.
        shadowOf(web()).performSuccessfulPageLoadClientCallbacks();
        ((LinearLayout) view("com_tencent_ysdk_icon_float_view_vertical_Item")).getChildAt(1).performClick();
        idle();
        Map<String, String> exposure = reports("YSDK_Icon_FLOAT_EXPOSURE", 1).get(0);
        assertEquals("News", exposure.get("iconName"));
        assertEquals("cfg", exposure.get("tab_source"));
        assertEquals("Show", exposure.get("action"));
        assertEquals("FloatWindow", exposure.get("module"));

        // Reset is called twice, yet only two duration reports are expected in all, the first
        // being for Gift Box.
        menu.reset();
        menu.reset();
        view("com_tencent_ysdk_icon_xiaoxi_icon").performClick();
        assertEquals("floatHead", reports("YSDK_Icon_HEAD_ONCLICK", 1).get(0).get("page"));
        List<Map<String, String>> durations = reports("YSDK_Icon_FLOAT_TAB_DURATION", 2);
        assertEquals(2, durations.size());
        assertEquals("Gift Box", durations.get(0).get("firstIconName"));
        assertEquals("true", durations.get(0).get("needShowFirstIcon"));
        assertTrue(Long.parseLong(durations.get(0).get("showDuration")) >= 0);
    }

    @Test
    public void spacerWebVisibilityAndRelease() {
        openMenu();
        // Only the point's y, 200, is checked: the first child, the spacer, becomes visible at
        // that height.
        menu.adjustSpacer(null, new Point(100, 200));
        View spacer = menu.getChildAt(0);
        assertEquals(View.VISIBLE, spacer.getVisibility());
        assertEquals(200, spacer.getLayoutParams().height);
        menu.setWebVisible(false);
        assertEquals(View.GONE, view("com_tencent_ysdk_icon_web_browser_view").getVisibility());
        assertFalse(menu.isLandscapeActivity(activity));

        android.webkit.WebView web = web();
        // Release destroys the web view, and any later loadUrl returns null.
        menu.release();
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(menu.loadUrl(server.url("/x")));
        FloatMenuView next = new FloatMenuView(activity);
        // A view made after release themes its sidebar again, unlike the second view in the
        // portrait test.
        next.initialize();
        assertEquals(Color.parseColor("#F5F6F9"),
                color(next.findViewById(view("com_tencent_ysdk_icon_sidebar").getId())));
        next.release();
    }

    private void pageAsksToClose(int type) throws Exception {
        // Reaches the page-side interface registered as "menu" and calls close(int) reflectively,
        // then idles so the close it posts can run.
        Object bridge = shadowOf(web()).getJavascriptInterface("menu");
        Method close = bridge.getClass().getMethod("close", int.class);
        close.setAccessible(true);
        close.invoke(bridge, type);
        idle();
    }

    static int color(View v) {
        // The background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** The colour of an image drawable's corner or centre pixel. */
    private static int pixel(Drawable d, boolean corner) {
        Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
        // The centre uses integer halves, so a 24 × 24 bitmap is sampled at (12, 12).
        return corner ? bitmap.getPixel(0, 0) : bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
