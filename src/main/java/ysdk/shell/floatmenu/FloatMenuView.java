/*
 * Builds and drives a floating menu view that pairs a column of tabs with an embedded web browser,
 * a user avatar and nickname, and close controls. The constructor picks a landscape or portrait
 * layout from the current activity's orientation, binds click handlers and, in portrait, sizes the
 * web view. initialize then applies the configured dark or light theme and background and may
 * queue an idle-time preload of the first tab, while refreshContent loads user info and builds the
 * tabs from TabConfigManager. Tab clicks, browser callbacks, the back key and swipes lead into
 * loadUrl, closeWithType or hideMenu, which share currentIndex, currentIconName and showStartTime
 * to report clicks, exposure, close reasons and per-tab display durations through ReportManager.
 * release detaches the browser and clears the static initialized flag, so a later instance
 * initializes again.
 */
package ysdk.shell.floatmenu;

import ysdk.shell.impl.core.base.display.DisplayUtils;
import ysdk.shell.impl.core.base.thread.TaskExecutor;
import ysdk.shell.impl.core.base.image.ImageLoader;
import ysdk.shell.impl.core.base.image.res.IdRes;
import app.sdk.proxy.core.util.log.Logger;
import ysdk.shell.impl.core.base.text.StringUtils;
import ysdk.shell.impl.core.base.text.UrlUtils;
import ysdk.shell.impl.core.module.icon.SdkInfo;
import ysdk.shell.impl.core.module.icon.floating.FloatMenuManager;
import ysdk.shell.impl.core.module.icon.floating.ReportManager;
import ysdk.shell.impl.core.module.icon.floating.TabSelectReporter;
import app.icon.view.IconPrefs;
import app.report.ErrorReporter;
import ysdk.shell.impl.core.module.report.ReportAction;
import ysdk.shell.impl.core.module.report.ReportModule;
import ysdk.shell.impl.core.module.user.LoginSession;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationListener;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.shell.framework.d;
import com.tencent.ysdk.shell.framework.floatingwindow.RoundCornerImageView;
import com.tencent.ysdk.shell.framework.web.browser.FloatWindowWebView;
import com.tencent.ysdk.shell.framework.web.browser.e;
import com.tencent.ysdk.shell.framework.web.browser.f;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * 游戏悬浮菜单的View
 */
public class FloatMenuView extends RelativeLayout implements View.OnTouchListener {

    /**
     * Browser wrapper over webView, created by setupBrowser; loadUrl and setWebVisible go through
     * it, and after release it is null, so loadUrl then logs and returns null.
     */
    private e browser;
    /**
     * Volatile, so a write made on one thread is seen by reads on another.
     */
    public volatile boolean isShowing;
    private Context context;
    private RoundCornerImageView avatarView;
    private ImageView backgroundImage;
    private ImageView closeButton;
    private Button floatCloseButton;
    /**
     * Fixed in initState from the activity orientation at construction; it chooses the layout
     * file, the close icon and the TabView style, and turns off the portrait web-view sizing.
     */
    private boolean isLandscape;
    private TextView nickNameView;
    private RelativeLayout container;
    private RelativeLayout sidebar;
    private FloatWindowWebView webView;
    private LinearLayout emptyArea;
    private RelativeLayout sidebarBackground;
    private LinearLayout tabLayout;
    private View spacerView;
    private VelocityTracker velocityTracker;
    private float velocityX;
    /**
     * Raw list of TabItem from TabConfigManager, read by index in tab clicks, switchTab, the idle
     * preload and duration reports; it is null before initTabs or preloadFirstTab runs and again
     * after release.
     */
    List iconList;
    private int lastX;
    private int downX, downY;
    /**
     * One TabView per tab, at the same index as iconList, so switchTab can find the previously
     * selected view from lastIndex.
     */
    List tabViews;
    /**
     * currentIndex is the selected tab that exposure and close reports describe; lastIndex is the
     * tab selected before a click, with -1 meaning none, and together they decide which views
     * switchTab rebinds.
     */
    private int currentIndex = 0;
    private int lastIndex = -1;
    private boolean hasTabs = false;
    private boolean isAnimating;
    /**
     * currentIconName, showStartTime and currentUrl describe the tab whose display time is being
     * measured; reportDuration reads them, and reset empties the name so the same span is not
     * reported twice.
     */
    private String currentIconName = "";
    private long showStartTime = 0;
    private String currentUrl = "";
    /**
     * Set once initTabs finds a tab list and sent as needShowFirstIcon in duration reports.
     */
    private boolean firstIconShown = false;
    /**
     * Stays true until initialize reads the configured mode; it is passed to every bindView call
     * and sent by loadUrl as isDarkMode=1 or 0.
     */
    private boolean isDarkMode = true;
    /**
     * Light and dark colors for the sidebar, spacer and web background, plus translucent nickname
     * text colors; applyTheme uses the dark background with white text when isDark is true.
     */
    private static final int lightBackground = Color.parseColor("#F5F6F9");
    private static final int darkBackground = Color.parseColor("#202127");
    private static final int translucentBlack = Color.parseColor("#A6000000");
    private static final int translucentWhite = Color.parseColor("#A6FFFFFF");
    /**
     * Static, so one initialize call covers every instance until release sets it back to false.
     */
    private static boolean initialized = false;
    /**
     * Set when initTabs selects the first tab, so a still-pending idle preload skips its load;
     * release clears it.
     */
    private boolean preloadCancelled = false;

    /**
     * The order matters: initState sets isLandscape, which inflateLayout needs to choose a layout,
     * and the listeners and portrait sizing need the views that inflateLayout finds.
     */
    public FloatMenuView(Context context) {
        super(context);
        initState(context);
        inflateLayout(context);
        bindClickListeners();
        // 根据当前Activity实际高度动态调整Layout参数
        layoutForActivity(d.k()
                .b(), isLandscape);
    }

    /**
     * Rebuilds the tab column from the configured tabs, marks the first tab selected and starts
     * its duration span, and attaches a click handler to each tab that loads its URL and reports.
     */
    private void initTabs() {
        tabLayout = findViewById(IdRes.getId("com_tencent_ysdk_icon_float_view_vertical_Item"));
        tabLayout.removeAllViews();
        iconList = TabConfigManager.getInstance().getTabs();
        tabViews = new ArrayList<TabView>();
        // Each refresh binds a new browser to the same webView, replacing the one made in
        // inflateLayout.
        setupBrowser(webView);
        // With a null list, the tab column stays empty and hasTabs stays false.
        if (iconList != null) {
            hasTabs = true;
            firstIconShown = true;
            for (int i = 0; i < iconList.size(); i++) {
                final TabItem item = (TabItem) iconList.get(i);
                final int index = i;
                String name = item.getName();
                final TabView tabView = new TabView(context, isLandscape);
                tabViews.add(tabView);
                tabView.label.setText(name);
                if (i == 0) {
                    // The first tab is now the selected one, so the idle preload of the same tab
                    // is cancelled.
                    preloadCancelled = true;
                    currentIndex = i;
                    lastIndex = i;
                    item.bindView(tabView, true, isDarkMode);

                    item.setNeedLoad(false);
                    TabSelectReporter.reportSelect(item.getTabType(), item.getTabId());
                    String url = item.getUrl();
                    if (!TextUtils.isEmpty(url)) {
                        url = url.trim();
                    }
                    // The URL gets isPreloadUrl=0, the tab's uniq_id and its URL-encoded name
                    // appended; here it is only recorded for duration reports and is not loaded.
                    currentUrl = UrlUtils.appendParams(url,
                            "isPreloadUrl=0&uniq_id=" + item.getUniqId() + "&tabName="
                                    + UrlUtils.encode(item.getName()));
                    currentIconName = item.getName();
                    showStartTime = System.currentTimeMillis();
                } else {
                    item.bindView(tabView, false, isDarkMode);
                }
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentIndex must be set before switchTab and lastIndex updated after
                        // it; if lastIndex were updated first, switchTab would see equal indexes
                        // and skip the rebinding.
                        currentIndex = index;
                        switchTab(tabView, currentIndex, lastIndex);
                        lastIndex = index;
                        item.setNeedLoad(false);
                        TabSelectReporter.reportSelect(item.getTabType(), item.getTabId());
                        String url = item.getUrl();
                        if (!TextUtils.isEmpty(url)) {
                            url = url.trim();
                        }
                        url = UrlUtils.appendParams(url,
                                "isPreloadUrl=0&uniq_id=" + item.getUniqId() + "&tabName="
                                        + UrlUtils.encode(item.getName()));
                        // loadUrl appends the shared version, package and theme parameters before
                        // handing the URL to the browser.
                        loadUrl(url);

                        // 埋点
                        ReportManager.ReportEvent reportEvent = new ReportManager.ReportEvent();
                        reportEvent.setEvent("YSDK_Icon_ITEM_ONCLICK");
                        reportEvent.setType(0);
                        reportEvent.setActionName("click");
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("iconName", item.getName());
                        map.put("loadH5", String.valueOf(url));
                        map.put("tab_source", String.valueOf(item.getTabSource()));
                        reportEvent.setParams(map);
                        reportEvent.setModule(ReportModule.FloatWindow);
                        reportEvent.setPosition(String.valueOf(index));
                        // Each click gets a fresh 32-character trace id: a random UUID's
                        // 36-character text with its four dashes removed.
                        reportEvent.setTraceId(UUID.randomUUID().toString().replace("-", ""));
                        reportEvent.setAction(ReportAction.Click);
                        reportEvent.setPage("floatTab");
                        ReportManager.report(reportEvent);

                        // Only a change of tab ends a span: reportDuration sends the old tab's
                        // elapsed time first, and then the name and start time move to this tab;
                        // clicking the same tab keeps its span running.
                        if (!currentIconName.equals(item.getName())) {
                            reportDuration();
                            currentIconName = item.getName();
                            showStartTime = System.currentTimeMillis();
                        }
                        // Set after reportDuration, so the finished span is reported with the
                        // previous tab's URL.
                        currentUrl = url;
                    }
                });
                tabLayout.addView(tabView, i);
            }
        }
    }

    /**
     * Shows tab index as selected and tab last as unselected; it does nothing when both are equal
     * or no tabs are built, and skips the unselect step when last is -1.
     */
    private void switchTab(TabView tabView, int index, int last) {
        if (index == last) {
            return;
        }
        if (iconList == null || tabViews == null) {
            return;
        }
        TabItem iconItem = (TabItem) iconList.get(index);
        iconItem.bindView(tabView, true, isDarkMode);
        if (last < 0) {
            return;
        }
        TabItem oldItem = (TabItem) iconList.get(last);
        oldItem.bindView((TabView) tabViews.get(last), false, isDarkMode);
    }

    /**
     * Portrait only: gives the web view 70% of the screen height minus the sidebar height, then
     * shows the floating close button. Example: a 2000 px screen and a 300 px sidebar give 1400 -
     * 300 = 1100 px; a result of 0 or less leaves the layout height unchanged.
     */
    private void layoutForActivity(Activity activity, boolean isLandscape) {
        if (isLandscape) {
            return;
        }
        int screenHeight = ImageLoader.getScreenHeight(activity);
        int expectedWebHeight = (int) (screenHeight * 0.7) - sidebar.getLayoutParams().height;
        if (expectedWebHeight > 0) {
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            layoutParams.height = expectedWebHeight;
            webView.setLayoutParams(layoutParams);
        }
        if (webView != null) {
            webView.h();
        }
        // This close button is wired only in portrait; in landscape the method has already
        // returned.
        floatCloseButton = findViewById(IdRes.getId("com_tencent_ysdk_float_window_close_button"));
        floatCloseButton.setVisibility(VISIBLE);
        floatCloseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dimmed as press feedback; closeWithType sets the alpha back to 1.
                floatCloseButton.setAlpha(0.6f);
                closeWithType("1");
            }
        });
    }

    /**
     * Must run before inflateLayout, which reads isLandscape.
     */
    private void initState(Context context) {
        this.context = context;
        isLandscape = isLandscapeActivity(d.k()
                .b());
        d.k().e();
    }

    /**
     * Obtains a tracker on first use and again after each ACTION_UP recycles it, then feeds every
     * touch event into it.
     */
    private void trackVelocity(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    /**
     * Creates the browser for the given view and routes its close callback into closeWithType,
     * passing a close type that reportClose sends with the close event; the b callback sends the
     * exposure report.
     */
    private void setupBrowser(FloatWindowWebView view) {
        browser = f.a(1, view);
        browser.a(false);
        browser.a(e.a_2.FLOAT_MENU);
        browser.a(new e.b() {
            @Override
            public void a(int type) {
                // Example: type 3 gives "3", type 2 gives "2", and any other value gives "1", the
                // same value as the close button.
                String closeType = "1";
                if (type == 3) {
                    closeType = "3";
                } else if (type == 2) {
                    closeType = "2";
                }

                closeWithType(closeType);
            }

            @Override
            public void b() {
                reportExposure();
            }

            @Override
            public void a() {
            }
        });
    }

    /**
     * Reports that the floating window was shown, adding the selected tab's name and source when
     * currentIndex lies inside the current tab list.
     */
    private void reportExposure() {
        ReportManager.ReportEvent event = new ReportManager.ReportEvent();
        event.setEvent("YSDK_Icon_FLOAT_EXPOSURE");
        event.setType(0);
        event.setActionName("exposureFloatWindow");
        event.setModule(ReportModule.FloatWindow);
        event.setPosition("1");
        event.setAction(ReportAction.Show);
        event.setPage("floatWindow");

        List list = TabConfigManager.getInstance().getTabs();
        if (list != null && list.size() > currentIndex) {
            TabItem tabItem = (TabItem) list.get(currentIndex);
            Map<String, String> map = new HashMap<>();
            event.setParams(map);

            map.put("iconName", tabItem.getName());
            map.put("tab_source", String.valueOf(tabItem.getTabSource()));
        }
        ReportManager.report(event);
    }

    /**
     * Units of 1000 give pixels per second. Example: a finger moving 50 px left in 100 ms gives
     * about -500.
     */
    private int computeXVelocity() {
        velocityTracker.computeCurrentVelocity(1000);
        return (int) velocityTracker.getXVelocity();
    }

    /**
     * The tracker cannot be used after recycle; clearing the field makes trackVelocity obtain a
     * new one on the next event.
     */
    private void recycleVelocityTracker() {
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Looks up a string for the logged-in open_id; when it is empty, user info is queried and
     * UserRelationCallback fills the avatar and nickname later, otherwise the avatar and nickname
     * are set right away.
     */
    private void loadUserInfo() {
        UserLoginRet ret = LoginSession.getInstance()
                .getLoginRet();
        String localImageUrl = com.tencent.ysdk.shell.framework.c.a()
                .a(ret.open_id);
        if (StringUtils.isEmpty(localImageUrl)) {
            LoginSession.getInstance()
                    .queryUserInfo(ePlatform.getEnum(ret.platform), new UserRelationCallback());
        } else {
            com.tencent.ysdk.shell.framework.c.a()
                    .a(avatarView);
            nickNameView.setText(com.tencent.ysdk.shell.framework.c.a()
                    .b());
        }
    }

    /**
     * The avatar only reports a click, the empty area closes with type "2", and the close button,
     * which may be absent from the layout, closes with type "1".
     */
    private void bindClickListeners() {
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportManager.report("YSDK_Icon_HEAD_ONCLICK", 0, "head icon click", null, ReportAction.Click,
                        "floatHead");
            }
        });
        emptyArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWithType("2");
            }
        });
        if (closeButton != null) {
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeWithType("1");
                }
            });
        }
    }

    /**
     * Queues a one-time load of the first tab's URL, marked isPreloadUrl=1, to run when the
     * calling thread's message queue next goes idle; an empty or null tab list queues nothing.
     */
    private void preloadFirstTab() {
        iconList = TabConfigManager.getInstance().getTabs();
        if (iconList != null && !iconList.isEmpty()) {
            MessageQueue.IdleHandler idleHandler = new MessageQueue.IdleHandler() {
                @Override
                public boolean queueIdle() {
                    // Returning false removes the handler, so the preload runs at most once, and
                    // not at all if initTabs already selected the first tab.
                    if (preloadCancelled)
                        return false;
                    // The list is non-empty, checked above. The preload URL carries isPreloadUrl=1,
                    // while a real tab load carries isPreloadUrl=0.
                    String url = UrlUtils.appendParams(((TabItem) iconList.get(0)).getUrl(),
                            "isPreloadUrl=1&uniq_id=" + ((TabItem) iconList.get(0)).getUniqId() + "&tabName="
                                    + UrlUtils.encode(((TabItem) iconList.get(0)).getName()));
                    loadUrl(url);
                    return false;
                }
            };
            Looper.myQueue()
                    .addIdleHandler(idleHandler);
        }
    }

    private void configCloseView() {
        if (isLandscape) {
            configLandscapeCloseView();
        } else {
            configPortraitCloseView();
        }
    }

    /**
     * Inflates the layout that matches isLandscape into this view, finds the child views by
     * resource name, sets the close icon and creates the first browser.
     */
    private void inflateLayout(Context context) {
        if (isLandscape) {
            LayoutInflater.from(context)
                    .inflate(IdRes.getLayoutId("com_tencent_ysdk_icon_float_menu_view_landscape"), this);
        } else {
            LayoutInflater.from(context)
                    .inflate(IdRes.getLayoutId("com_tencent_ysdk_icon_float_menu_view_portrait"), this);
        }
        container = findViewById(IdRes.getId("com_tencent_ysdk_icon_floatwindow"));
        avatarView = findViewById(IdRes.getId("com_tencent_ysdk_icon_xiaoxi_icon"));
        nickNameView = findViewById(IdRes.getId("com_tencent_ysdk_float_window_nick_name"));
        sidebar = findViewById(IdRes.getId("com_tencent_ysdk_icon_sidebar"));
        sidebarBackground = findViewById(IdRes.getId("com_tencent_ysdk_float_window_sidebar_background"));
        webView = findViewById(IdRes.getId("com_tencent_ysdk_icon_web_browser_view"));
        closeButton = findViewById(IdRes.getId("com_tencent_ysdk_floating_window_close"));
        // Needs closeButton, found on the line above.
        configCloseView();
        setupBrowser(webView);
        backgroundImage = findViewById(IdRes.getId("com_tencent_ysdk_float_window_bafu_image"));
        emptyArea = findViewById(IdRes.getId("com_tencent_ysdk_float_window_empty_area"));
        // An extra child with zero width, hidden and inserted at index 0 so it is drawn beneath
        // the other children; adjustSpacer later shows and sizes it.
        spacerView = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        spacerView.setLayoutParams(params);
        spacerView.setVisibility(View.GONE);
        this.addView(spacerView, 0);
    }

    /**
     * Closes the menu at once: clears the manager's state and active URL, restores the close
     * button alpha, ends the current duration span through reset, then reports the close type.
     */
    private void closeWithType(String closeType) {
        FloatMenuManager.getInstance()
                .resetState();
        FloatMenuManager.getInstance()
                .setActiveUrl(null);
        if (floatCloseButton != null) {
            floatCloseButton.setAlpha(1);
        }
        reset();
        reportClose(closeType);
    }

    /**
     * Uses the white landscape close icon, or the black one in dark mode; any exception, such as a
     * missing close button, is logged and leaves the layout's image in place.
     */
    private void configLandscapeCloseView() {
        try {
            int drawableId = IdRes.getDrawableId(
                    "com_tencent_ysdk_icon_floating_window_close_hori_white");
            if (TabConfigManager.getInstance().isDarkMode()) {
                drawableId = IdRes
                        .getDrawableId("com_tencent_ysdk_icon_floating_window_close_hori_black");
            }
            closeButton.setImageResource(drawableId);
        } catch (Exception e) {
            Logger.e("YSDK FloatMenuView",
                    "configLandscapeFloatingWindowCloseView e= " + e.getMessage());
        }
    }

    /**
     * Loads the configured background image, then tints the sidebar background with either a
     * gradient image or a plain color; errors are sent to ErrorReporter.
     */
    private void loadBackground() {
        try {
            ImageLoader.load(backgroundImage, TabConfigManager.getInstance()
                    .getBgImageUrl());
            final String gradientUrl = TabConfigManager.getInstance()
                    .getBgGradientUrl();
            final String colorStr = TabConfigManager.getInstance()
                    .getBgColor();
            // A non-empty gradient URL wins; the color is used only when there is no gradient.
            if (!TextUtils.isEmpty(gradientUrl)) {
                TaskExecutor.getInstance()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader.load(gradientUrl, new ImageLoader.LoadCallback() {
                                    @Override
                                    public void onLoaded(final Bitmap bitmap) {
                                        // View.post runs the update on the UI thread, because the
                                        // load callback may arrive on another thread.
                                        sidebarBackground.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                sidebarBackground.setBackgroundDrawable(new BitmapDrawable(d.k()
                                                        .m()
                                                        .getResources(), bitmap));
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                });
                            }
                        });
            } else if (!TextUtils.isEmpty(colorStr)) {
                // Color.parseColor throws IllegalArgumentException for an unknown color string;
                // the catch below reports it.
                sidebarBackground.setBackgroundColor(Color.parseColor(colorStr));
            }
        } catch (Exception e) {
            ErrorReporter.report(null, e);
        }
    }

    /**
     * Slides the container out toward the screen edge nearest the stored icon position. Example:
     * an icon x of 100 on a 1080 px screen is below 540, so the menu moves left by its own width
     * in 400 ms. When clearUrl is true, the active URL is also cleared at the end.
     */
    private void hideMenu(final boolean clearUrl) {
        String appId = d.k().n();
        final boolean isFromLeft = IconPrefs.getViewX(appId) < (ImageLoader.getScreenWidth(context) / 2);
        // Tabs stop taking clicks during the slide; they are not re-enabled here, but initTabs
        // replaces them with new views.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i)
                    .setClickable(false);
        }
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, isFromLeft ? -1f : 1f, Animation.RELATIVE_TO_SELF, 0, Animation
                .RELATIVE_TO_SELF, 0);
        animation.setDuration(400);
        animation.setRepeatCount(0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // isAnimating blocks further back-key and swipe hides until the slide ends.
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                FloatMenuManager.getInstance()
                        .resetState();
                isAnimating = false;
                if (clearUrl) {
                    FloatMenuManager.getInstance()
                            .setActiveUrl(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(animation);
    }

    /**
     * Builds the close event with the selected tab's name and source when currentIndex is in
     * range, plus the close type, and sends it on TaskExecutor instead of the calling thread.
     */
    private void reportClose(String closeType) {
        final ReportManager.ReportEvent event = new ReportManager.ReportEvent();
        event.setEvent("YSDK_Icon_FLOAT_CLOSE");
        event.setType(0);
        event.setActionName("closeFloatWindow");
        event.setModule(ReportModule.FloatWindow);
        event.setPosition("1");
        event.setAction(ReportAction.Click);
        event.setPage("floatWindow");

        List list = TabConfigManager.getInstance()
                .getTabs();
        Map<String, String> map = new HashMap<>();
        if (list != null && list.size() > currentIndex) {
            TabItem tabItem = (TabItem) list.get(currentIndex);
            map.put("iconName", tabItem.getName());
            map.put("tab_source", String.valueOf(tabItem.getTabSource()));
        }
        // "1" comes from the close buttons and most browser close types, "2" from the empty area
        // or browser type 2, and "3" from browser type 3.
        map.put("closeType", closeType);
        event.setParams(map);
        TaskExecutor.getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        ReportManager.report(event);
                    }
                });
    }

    /**
     * Colors the sidebar, spacer, nickname and web view for the given theme; initialize calls it
     * before loadBackground, so a configured gradient or color then replaces this sidebar
     * background.
     */
    private void applyTheme(boolean isDark) {
        sidebar.setBackgroundColor(isDark ? darkBackground : lightBackground);
        spacerView.setBackgroundColor(isDark ? darkBackground : lightBackground);
        sidebarBackground.setBackgroundResource(IdRes.getDrawableId(isDark
                ? "com_tencent_ysdk_float_window_background_gradient_black"
                : "com_tencent_ysdk_floating_window_menu_bg"));

        nickNameView.setTextColor(isDark ? translucentWhite : translucentBlack);
        webView.b()
                .setBackgroundColor(isDark ? darkBackground : lightBackground);

    }

    /**
     * Same as the landscape version, but with the vertical close icons.
     */
    private void configPortraitCloseView() {
        try {
            int drawableId = IdRes.getDrawableId(
                    "com_tencent_ysdk_icon_floating_window_close_ver_white");
            if (TabConfigManager.getInstance().isDarkMode()) {
                drawableId = IdRes.getDrawableId(
                        "com_tencent_ysdk_icon_floating_window_close_ver_black");
            }
            closeButton.setImageResource(drawableId);
        } catch (Exception e) {
            Logger.e("YSDK FloatMenuView", "configPortraitFloatingWindowCloseView e= " + e.getMessage());
        }
    }

    /**
     * Sends how long the current tab has been shown, and only when a tab name is set. Example:
     * showStartTime 1000 and a current time of 5500 give showDuration "4500".
     */
    private void reportDuration() {
        if (!TextUtils.isEmpty(currentIconName)) {
            final HashMap data = new HashMap();
            data.put("iconName", currentIconName);
            data.put("showDuration", String.valueOf(System.currentTimeMillis() - showStartTime));
            // An empty or null tab list gives an empty firstIconName.
            data.put("firstIconName", iconList != null && iconList.size() > 0 ? ((TabItem) iconList.get(0)).getName()
                    : "");
            data.put("needShowFirstIcon", String.valueOf(firstIconShown));
            data.put("loadH5", currentUrl);
            ReportManager.report("YSDK_Icon_FLOAT_TAB_DURATION",
                    0,
                    "tabShowDuration",
                    data);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A released back key hides the menu and is consumed; while the slide runs, the key passes
        // to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && !isAnimating) {
            hideMenu(true);

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Hides the menu on a quick leftward swipe or on a touch that starts outside the tab column,
     * and always returns false so the touch is not consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getGlobalVisibleRect fills the rect in screen coordinates.
        Rect visible = new Rect();
        tabLayout.getGlobalVisibleRect(visible);
        trackVelocity(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                lastX = downX;
                velocityX = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                lastX = (int) event.getX();
                // Velocity is sampled only on moves, so ACTION_UP uses the value from the last
                // move, or 0 for a tap.
                velocityX = computeXVelocity();
                break;
            case MotionEvent.ACTION_UP: {
                // && binds tighter than ||, so this reads (moved more than 10 px and velocity
                // below -100) or (down point outside the tab rect). Example: down at x 500, up at
                // x 480 with velocity -300 hides; the same move at -50 does not.
                if (!isAnimating && (Math.abs(lastX - downX) > 10f && velocityX < -100 || !visible
                        .contains(downX, downY))) {
                    hideMenu(true);
                }
                recycleVelocityTracker();
                break;
            }
        }
        return false;
    }

    /**
     * 拼接公共参数后在浮窗浏览器中加载url
     */
    public e loadUrl(String jumpUrl) {
        // An empty URL or a released browser is logged and yields null.
        if (StringUtils.isEmpty(jumpUrl) || browser == null) {
            Logger.e("YSDK FloatMenuView", "jumpUrl is null");
            return null;
        }

        // Shared query parameters: SDK version, package name, screen direction, a fixed scene
        // value, the framework version and the theme flag.
        StringBuilder sb = new StringBuilder();
        sb.append("version=")
                .append(SdkInfo.getInstance()
                        .getVersion())
                .append("&")
                .append("pkgname")
                .append("=")
                .append(d.k()
                        .m()
                        .getPackageName())
                .append("&")
                .append("gameScreenDir")
                .append("=")
                .append(d.k()
                        .h()
                        .a())
                .append("&")
                .append("scene")
                .append("=")
                .append("20180701")
                .append("&")
                .append("YSDKVersion")
                .append("=")
                .append(d.k()
                        .p())
                .append("&")
                .append("isDarkMode")
                .append("=")
                .append(isDarkMode ? 1 : 0);

        // Example: with dark mode on, the URL ends with ...&isDarkMode=1.
        jumpUrl = UrlUtils.appendParams(jumpUrl, sb.toString());
        Logger.i("YSDK FloatMenuView", "loadUrlInH5Async" + jumpUrl);
        browser.a(jumpUrl);
        return browser;
    }

    /**
     * Runs only once until release: applies the configured theme, loads the background and, if
     * enabled, queues the first-tab preload.
     */
    public void initialize() {
        if (initialized) {
            return;
        }
        isDarkMode = TabConfigManager.getInstance()
                .isDarkMode();
        applyTheme(isDarkMode);
        loadBackground();
        if (TabConfigManager.getInstance()
                .isPreloadEnabled()) {
            preloadFirstTab();
        }
        initialized = true;
    }

    /**
     * In landscape, shows the spacer with a width of displayParam.x; in portrait, with a height of
     * displayParam.y; other orientations leave it unchanged.
     */
    public void adjustSpacer(WindowManager.LayoutParams layoutParams, Point displayParam) {
        int orientation = DisplayUtils.getOrientation(getContext());
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                spacerView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = spacerView.getLayoutParams();
                params.width = displayParam.x;
                spacerView.setLayoutParams(params);
            }
            break;
            case Configuration.ORIENTATION_PORTRAIT: {
                spacerView.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = spacerView.getLayoutParams();
                params.height = displayParam.y;
                spacerView.setLayoutParams(params);
            }
            break;
        }
    }

    public void setWebVisible(boolean visible) {
        browser.b(visible);
    }

    public boolean isLandscapeActivity(Activity activity) {
        // Any orientation other than portrait, including an undefined one, counts as landscape.
        return DisplayUtils.getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * User info first, then the tab rebuild, which also rebinds the browser and selects the first
     * tab.
     */
    public void refreshContent() {
        // 设玩家置显示用户名和头像
        loadUserInfo();
        initTabs();
    }

    /**
     * Detaches the browser callback and releases the web view, then resets the static initialized
     * flag and the preload flag so the next instance starts fresh.
     */
    public void release() {
        if (browser != null) {
            browser.a((e.b) null);
            browser = null;
        }

        if (webView != null) {
            webView.k();
            webView = null;
        }
        initialized = false;
        preloadCancelled = false;
        iconList = null;
    }

    /**
     * Ends the current duration span: reportDuration sends it, and the emptied name makes a later
     * call send nothing until a tab is selected again.
     */
    public void reset() {
        reportDuration();
        currentIconName = "";
        showStartTime = 0;
    }

    /**
     * Handles the result of the user-info query that loadUserInfo starts when no stored avatar
     * string exists.
     */
    private class UserRelationCallback implements UserRelationListener {
        @Override
        public void OnRelationNotify(UserRelationRet ret) {
            // Only a successful result (ret 0) with info_type 1 is used; it takes the first
            // person, stores the open id, nickname and picture, sets the avatar and shows the
            // nickname. Any exception in these steps is caught and printed.
            if (ret.ret == 0 && 1 == ret.info_type) {
                try {
                    PersonInfo personInfo = ret.persons.firstElement();
                    com.tencent.ysdk.shell.framework.c.a().a(personInfo.openId, personInfo.nickName,
                            personInfo.pictureMiddle);
                    com.tencent.ysdk.shell.framework.c.a()
                            .a(avatarView);
                    nickNameView.setText(personInfo.nickName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Logger.w("query user info is bad");
            }
        }
    }
}
