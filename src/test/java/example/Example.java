/*
 * Runs the libraries in the order a host app would, inside one Robolectric activity, and prints
 * what each returns. Tracking URLs and a render report go to a local track server, whose received
 * requests are awaited and printed. A PNG written to the cache directory is then loaded into an ad
 * view, and a floating icon gets a scripted tap and drag. A launch gift and the debug info follow
 * a prepared login. A floating menu is built from a JSON tab configuration, clicked and closed
 * while its reports go to a second server, and last a mediation setup feeds a waterfall load.
 */
package example;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * What a host app does with the library, under Robolectric as the Android host.
 * Run it with: mvn -q test -Pexample. It prints what comes back and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // setup() takes the activity through its create-to-resume lifecycle, so the views, cache
        // directory and window work below have a live activity to use.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        // com.valdanor: tracking links and a render report, sent to the local stand-in server
        com.valdanor.stub.LocalTrackServer trackServer = new com.valdanor.stub.LocalTrackServer();
        // The report URL is pointed at the local server before the report manager is fetched and
        // initialised, and before any report is sent.
        com.valdanor.config.ReportConfig.getInstance().setReportUrl(trackServer.url("/s.gif"));
        com.valdanor.report.ReportManager reports = com.valdanor.report.ReportManager.getInstance();
        reports.init(context, "example-app", "{}");
        // The impression URL carries __WIDTH__ and __HEIGHT__ placeholders and the win URL carries
        // __WIN_PRICE__; the third URL list is null.
        com.valdanor.core.AdInfo adInfo = new com.valdanor.core.AdInfo(new com.valdanor.core.Imp("imp-1"),
                new com.valdanor.model.TrackUrls(java.util.Collections.singletonList(trackServer.url("/imp?w=__WIDTH__&h=__HEIGHT__")),
                        java.util.Collections.singletonList(trackServer.url("/win?price=__WIN_PRICE__")), null), 150);
        // The 320 and 50 go with the impression URL's width and height placeholders; the request
        // printed below shows the URL as the server got it.
        reports.trackImpressionUrls(adInfo, 320, 50, "ad-1");
        reports.trackWinUrls(adInfo, "ad-1");
        reports.reportRenderEvent("ad-1", "imp-1", new com.valdanor.report.RenderReportInfo().setIsLandingPageLoad(1));
        // Three requests are awaited, one for each of the impression, win and render calls above,
        // with 5000 as the wait limit; the loop prints whatever the list holds.
        for (com.valdanor.stub.LocalTrackServer.Request request : trackServer.await(3, 5000)) {
            System.out.println("valdanor: server received " + request);
        }
        // Stopped once its requests are read; the menu section starts a server of its own.
        trackServer.stop();
        // com.obrenix: the ad content view with its placeholder image
        com.obrenix.adengine.lk_sdk.AdConfig adConfig = new com.obrenix.adengine.lk_sdk.AdConfig();
        adConfig.context = activity;
        // basePath ends with a slash because file names are appended to it directly, as the next
        // line does.
        adConfig.basePath = activity.getCacheDir().getAbsolutePath() + "/";
        // A 30 by 10 PNG is written under basePath so the view has a real file named ad.png; the
        // try block closes the stream before the view opens the file.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(adConfig.basePath + "ad.png")) {
            android.graphics.Bitmap.createBitmap(30, 10, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        com.obrenix.adengine.lk_view.BackgroundImageView adView = new com.obrenix.adengine.lk_view.BackgroundImageView(adConfig);
        // Both calls name the file relative to basePath, not by its full path.
        adView.setImagePath("ad.png");
        adView.load("ad.png", 1, "feed", "slot-1", "card-1");
        System.out.println("obrenix: source=" + adView.getSource() + " ratio=" + adView.getRatio() + " progress=" + adView.getProgress());
        // app.icon: the host hands over its activity; a floating icon is tapped, then dragged right
        com.tencent.ysdk.shell.framework.d.attach(activity);
        // The listener appends each callback's name in order, so the printed text shows the
        // sequence of events; both locals are final because the anonymous listener captures them.
        final StringBuilder iconEvents = new StringBuilder();
        final android.view.WindowManager.LayoutParams iconParams = new android.view.WindowManager.LayoutParams();
        app.icon.view.IconTouchStrategy iconStrategy = app.icon.view.IconTouchStrategyFactory.create(
                com.tencent.ysdk.shell.framework.d.k(), new app.icon.view.IconTouchStrategy.DragListener() {
                    public void onDragCancel() { iconEvents.append("cancel "); }
                    public void onDragStart() { iconEvents.append("start "); }
                    public void onDragEnd(int x, int y, int edge) { iconEvents.append("end " + x + "," + y + " edge " + edge + " "); }
                    // Each move copies its coordinates into iconParams, the same object handed to
                    // the strategy below, so after the loop it holds the last reported position.
                    public void onDragMove(int x, int y) { iconParams.x = x; iconParams.y = y; iconEvents.append("move " + x + "," + y + " "); }
                    public void onTap(android.view.View v) { iconEvents.append("tap "); }
                });
        iconStrategy.setLayoutParams(iconParams);
        app.icon.view.FloatIconView icon = new app.icon.view.FloatIconView(activity, iconStrategy);
        // Both specs of 0 are UNSPECIFIED with size 0, letting the icon take its own size before
        // any touch is dispatched.
        icon.measure(0, 0);
        // One timestamp serves as both down time and event time for every event.
        long iconTime = android.os.SystemClock.uptimeMillis();
        // Each row is {action, x, y}, and the row whose action is -1 is a pause, not a touch: the
        // script is a tap at (10, 10), a pause, then a press at (10, 10) moved to (300, 100) and
        // released there.
        int[][] iconTouches = {{android.view.MotionEvent.ACTION_DOWN, 10, 10}, {android.view.MotionEvent.ACTION_UP, 10, 10},
                {-1, 0, 0}, {android.view.MotionEvent.ACTION_DOWN, 10, 10}, {android.view.MotionEvent.ACTION_MOVE, 300, 100},
                {android.view.MotionEvent.ACTION_UP, 300, 100}};
        for (int[] touch : iconTouches) {
            if (touch[0] < 0) {
                // Advances the main looper by 1100 ms and runs what falls due, so the tap and the
                // drag are apart in time.
                ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
                continue;
            }
            // obtain takes down time, event time, action, x, y and a meta state of 0.
            icon.dispatchTouchEvent(android.view.MotionEvent.obtain(iconTime, iconTime, touch[0], touch[1], touch[2], 0));
        }
        // Saves the position written by the last onDragMove; if none came, it is the params'
        // initial x and y.
        app.icon.view.IconPrefs.saveViewPosition("example-app", iconParams.x, iconParams.y);
        System.out.println("icon: size=" + icon.getIconWidth() + "x" + icon.getIconHeight() + " events: " + iconEvents
                + "saved x=" + app.icon.view.IconPrefs.getViewX("example-app"));
        // app.share, ysdk.launchgift, ysdk.debug: the share proxy, a launch gift, the debug info of a signed-in user
        System.out.println("share: checkWXCallBack=" + app.share.ShareApiProxy.getInstance().checkWXCallBack(new android.content.Intent()));
        ysdk.launchgift.LaunchGiftController launchGift = new ysdk.launchgift.LaunchGiftController();
        launchGift.init();
        launchGift.setLaunchGiftListener((giftId, giftTime, giftName) -> System.out.println("launchgift: " + giftId + " " + giftTime + " " + giftName));
        ysdk.launchgift.LaunchGiftData gift = new ysdk.launchgift.LaunchGiftData();
        gift.giftId = "gift-1";
        gift.giftTime = 1700000000L;
        gift.giftName = "coins";
        // The listener set above prints the id, time and name from this data as they are.
        launchGift.dispatchGift(gift);
        com.tencent.ysdk.module.user.UserLoginRet login = new com.tencent.ysdk.module.user.UserLoginRet();
        login.open_id = "open-1";
        com.tencent.ysdk.shell.framework.d.setConfig(com.tencent.ysdk.shell.framework.d.APP_ID, "example-app");
        // The app id and the login are set before the debug icon and info are asked for, so the
        // info can show this open id.
        ysdk.shell.impl.core.module.user.LoginSession.getInstance().setLoginRet(login);
        ysdk.debug.DebugManager.getInstance().showDebugIcon(activity);
        System.out.println("debug:\n" + ysdk.debug.DebugManager.getInstance().getDebugInfo());
        // ysdk.shell.floatmenu: the menu from a configuration, shown; a tab click, then the close image; reports go to a local server
        com.valdanor.stub.LocalTrackServer menuServer = new com.valdanor.stub.LocalTrackServer();
        // Set before the menu is built, so its reports can go to menuServer.
        ysdk.shell.impl.core.module.icon.floating.ReportManager.setReportUrl(menuServer.url("/report"));
        // Two tabs, named Gifts and News, whose URLs point at paths on the same local server.
        ysdk.shell.floatmenu.TabConfigManager.getInstance().setConfig("{\"darkMode\":false,\"tabs\":["
                + "{\"name\":\"Gifts\",\"url\":\"" + menuServer.url("/gifts") + "\",\"tabId\":\"t1\",\"uniqId\":\"u1\"},"
                + "{\"name\":\"News\",\"url\":\"" + menuServer.url("/news") + "\",\"tabId\":\"t2\",\"uniqId\":\"u2\"}]}");
        // initialize and then refreshContent, the same order FloatMenuTestBase.openMenu uses.
        ysdk.shell.floatmenu.FloatMenuView menu = new ysdk.shell.floatmenu.FloatMenuView(activity);
        menu.initialize();
        menu.refreshContent();
        ysdk.shell.impl.core.module.icon.floating.FloatMenuManager.getInstance().show(activity, menu);
        // Ids are looked up by resource name; child 1 of the tab list is the second tab, News.
        android.view.ViewGroup menuTabs = menu.findViewById(ysdk.shell.impl.core.base.image.res.IdRes.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        menuTabs.getChildAt(1).performClick();
        com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView menuWeb = menu.findViewById(
                ysdk.shell.impl.core.base.image.res.IdRes.getId("com_tencent_ysdk_icon_web_browser_view"));
        System.out.println("floatmenu: tabs=" + menuTabs.getChildCount() + " showing=" + menu.isShowing + " loaded "
                + org.robolectric.Shadows.shadowOf(menuWeb.b()).getLastLoadedUrl());
        // The close image is clicked, then the main looper runs what was posted, so isShowing is
        // read after that work.
        menu.findViewById(ysdk.shell.impl.core.base.image.res.IdRes.getId("com_tencent_ysdk_floating_window_close")).performClick();
        ShadowLooper.idleMainLooper();
        System.out.println("floatmenu: closed, showing=" + menu.isShowing);
        // Six reports are awaited from the menu's activity, with the same 5000 limit.
        for (com.valdanor.stub.LocalTrackServer.Request request : menuServer.await(6, 5000)) {
            System.out.println("floatmenu: server received " + request);
        }
        menu.release();
        menuServer.stop();
        // com.lannevel: the mediation started with a small configuration; a feed waterfall load reaches its listener
        com.lannevel.adx.sdk.AdTool.init(activity, "{\"data\":{\"as\":{\"appid\":{\"gdt\":\"1101\",\"tt\":\"5001\"},"
                + "\"wf\":[{\"sid\":7,\"so\":[{\"id\":\"gdt\",\"si\":\"feed-gdt\",\"pos\":1,\"vt\":30,\"cpm\":\"4\"}]}]}}}");
        // Slot 7 in the builder matches the sid 7 entry of the wf list given to init, and
        // getSoList(7) supplies that entry's so list to the waterfall.
        new com.lannevel.union.sdk.waterfall.FeedWaterfall(new com.lannevel.union.sdk.UnionAdSlot.Builder().setSlotId(7).build(),
                com.lannevel.adx.sdk.AdTool.getAdTool().getAdxManager().getSoList(7), new com.lannevel.union.sdk.UnionFeedAd.UnionFeedAdListener() {
                    public void onError(int code, String msg) { System.out.println("lannevel: feed error " + code + " " + msg); }
                    // Only the first ad is read, so this print expects a list with at least one
                    // entry.
                    public void onLoad(java.util.List<com.lannevel.union.sdk.UnionFeedAd> ads) {
                        System.out.println("lannevel: feed loaded " + ads.size() + " ad(s), source=" + ads.get(0).getAdInfo().getSource()
                                + " cpm=" + ads.get(0).getAdInfo().getCpm() + " title=" + ads.get(0).getAdInfo().getTitle());
                    }
                }, false).loadNext("");
        // Two passes over the main looper give callbacks queued there by the load a chance to
        // print before the test ends.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
    }
}
