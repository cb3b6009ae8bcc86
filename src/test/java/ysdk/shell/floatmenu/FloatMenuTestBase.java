/*
 * Gives each floating menu test a signed-in host activity, a two-tab configuration and a local
 * server that receives reports. setUpHost sets the report URL, the config values, the login and
 * the user info before any menu is made. openMenu builds a menu and runs the main looper; the
 * other helpers find views by resource name, read the web view's last URL and poll the server for
 * reports. tearDownHost resets the menu manager's state and releases the menu before stopping the
 * server.
 */
package ysdk.shell.floatmenu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.c;
import com.tencent.ysdk.shell.framework.d;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.valdanor.stub.LocalTrackServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ysdk.shell.impl.core.base.image.res.IdRes;
import ysdk.shell.impl.core.module.icon.floating.FloatMenuManager;
import ysdk.shell.impl.core.module.icon.floating.ReportManager;
import ysdk.shell.impl.core.module.user.LoginSession;

/** A signed-in host activity, a two-tab configuration and the local report server. */
abstract class FloatMenuTestBase {
    LocalTrackServer server;
    Activity activity;
    /**
     * menu stays null until openMenu runs, and tearDownHost checks for that.
     */
    FloatMenuView menu;

    @Before
    public void setUpHost() throws Exception {
        server = new LocalTrackServer();
        // Set first, so every report the menu sends can go to this server.
        ReportManager.setReportUrl(server.url("/report"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        d.attach(activity);
        d.setConfig(d.SDK_VERSION, "1.8.3");
        d.setConfig(d.APP_ID, "app1");
        UserLoginRet login = new UserLoginRet();
        login.platform = 1;
        login.open_id = "open1";
        // Login and user info share the open id open1; a test can replace the user info to break
        // that match.
        LoginSession.getInstance().setLoginRet(login);
        PersonInfo me = new PersonInfo();
        me.openId = "open1";
        me.nickName = "Player One";
        me.pictureMiddle = server.url("/avatar.png");
        LoginSession.getInstance().setUserInfo(me);
        c.a().a(null, null, null);
        // Default theme: light, with a plain background colour.
        config(false, "\"bgColor\":\"#123456\"");
    }

    @After
    public void tearDownHost() {
        // Singleton state is reset on every test, the menu is released if one was opened, and the
        // server is stopped last.
        FloatMenuManager.getInstance().resetState();
        FloatMenuManager.getInstance().setActiveUrl(null);
        if (menu != null) {
            menu.release();
        }
        server.stop();
    }

    /** Two tabs (the first with a query, the second with a fragment), the theme and extra keys. */
    void config(boolean dark, String extra) throws Exception {
        // extra goes before tabs, with a comma only when it is not empty: config(false, "") gives
        // {"darkMode":false,"preload":true,"tabs":[...]}. The first tab's URL keeps the spaces
        // around it inside the JSON string.
        TabConfigManager.getInstance().setConfig("{\"darkMode\":" + dark + ",\"preload\":true,"
                + extra + (extra.isEmpty() ? "" : ",") + "\"tabs\":["
                + "{\"name\":\"Gift Box\",\"url\":\" " + server.url("/gift?x=1")
                + " \",\"tabId\":\"t1\",\"tabType\":\"h5\",\"uniqId\":\"u1\",\"tabSource\":\"cfg\"},"
                + "{\"name\":\"News\",\"url\":\"" + server.url("/news#/list")
                + "\",\"tabId\":\"t2\",\"tabType\":\"h5\",\"uniqId\":\"u2\",\"tabSource\":\"cfg\"}]}");
    }

    /** A menu with its tabs built and the user query answered. */
    FloatMenuView openMenu() {
        menu = new FloatMenuView(activity);
        menu.initialize();
        menu.refreshContent();
        // Runs the main looper so work queued while building finishes before the menu is returned.
        idle();
        return menu;
    }

    @SuppressWarnings("unchecked")
    <T extends View> T view(String name) {
        // The cast is unchecked: a view of another type fails with ClassCastException where the
        // caller assigns it.
        return (T) menu.findViewById(IdRes.getId(name));
    }

    WebView web() {
        return ((FloatWindowWebView) view("com_tencent_ysdk_icon_web_browser_view")).b();
    }

    String lastLoaded() {
        return shadowOf(web()).getLastLoadedUrl();
    }

    /** Runs the main looper's queue, then its idle handlers (Robolectric runs those after a message). */
    static void idle() {
        // The empty post ensures at least one message, so idle handlers run even when the queue
        // was empty.
        new Handler(Looper.getMainLooper()).post(() -> { });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reports received so far with the given event name, each as its form fields. */
    List<Map<String, String>> reports(String event, int atLeast) throws Exception {
        // Polls for up to 10000 ms of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        List<Map<String, String>> found;
        do {
            // The list is rebuilt from every request received so far on each pass, so no report is
            // counted twice.
            found = new ArrayList<>();
            for (LocalTrackServer.Request r : server.received()) {
                Map<String, String> form = new HashMap<>();
                // Each body is read as a form: split on &, then on the first =, with both sides
                // URL-decoded; for example event=A&closeType=2 gives event A and closeType 2, and
                // a part with no = maps to an empty value.
                for (String kv : r.body.split("&")) {
                    String[] p = kv.split("=", 2);
                    form.put(URLDecoder.decode(p[0], "UTF-8"), p.length > 1 ? URLDecoder.decode(p[1], "UTF-8") : "");
                }
                // Only requests to /report are counted.
                if (r.uri.equals("/report") && event.equals(form.get("event"))) {
                    found.add(form);
                }
            }
        } while (found.size() < atLeast && System.currentTimeMillis() < end && sleep());
        return found;
    }

    private static boolean sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the loop still runs on to its deadline.
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
