/*
 * Keeps one lazily created instance that owns a floating debug icon and a debug panel, and offers
 * the helpers those views call. showDebugIcon records the activity's window manager and then shows
 * the icon after a delay; FloatingDebugIcon.show reads that manager back through getWindowManager.
 * getDebugInfo gathers package, app, login and play-time values into one text, and three methods
 * set or clear a single HTTP domain override in KeyValueStore.
 */
package ysdk.debug;

import app.storage.KeyValueStore;
import ysdk.shell.impl.core.base.thread.TaskExecutor;
import ysdk.shell.plugin.core.module.antiaddiction.PlayTimeManager;
import ysdk.debug.ui.DebugPanel;
import ysdk.debug.ui.FloatingDebugIcon;
import ysdk.shell.impl.core.module.user.LoginSession;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.WindowManager;

import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.shell.framework.d;

public class DebugManager {

    private static DebugManager instance;
    /**
     * Static and shared with the icon: set from the activity in showDebugIcon, otherwise filled on
     * demand by getWindowManager.
     */
    private static WindowManager windowManager;
    private FloatingDebugIcon floatingIcon;
    private DebugPanel debugPanel;

    private DebugManager(Context context) {
        floatingIcon = new FloatingDebugIcon(context);
        debugPanel = new DebugPanel(context);
    }

    /**
     * Double-checked locking: only the first caller to pass the inner null check builds the
     * instance, so both views are built once.
     */
    public static DebugManager getInstance() {
        if (instance == null) {
            synchronized (DebugManager.class) {
                if (instance == null) {
                    instance = new DebugManager(d.k().m());
                }
            }
        }
        return instance;
    }

    public void showDebugIcon(Activity activity) {
        // Captured before the delay, so the icon goes into this activity's window when the posted
        // task runs 3000 ms later.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        // 延迟显示悬浮图标
        TaskExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                floatingIcon.show();
            }
        }, 3000);
    }

    public void copyToClipboard(String text) {
        ClipboardManager clipboardManager = (ClipboardManager) d.k().b()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever clip is current with a plain-text clip labelled "Label".
        ClipData clipData = ClipData.newPlainText("Label", text);
        clipboardManager.setPrimaryClip(clipData);
    }

    UserLoginRet getLoginRet() {
        return LoginSession.getInstance().getLoginRet();
    }

    public String getDebugInfo() {
        UserLoginRet loginRet = getLoginRet();
        // Each value sits on its own "name: value" line; loginRet is read field by field, so
        // getLoginRet must return a non-null result here.
        return "pkgName: " + d.k().d() + "\nappid: " + d.k().n()
                + "\nysdk_version: " + d.k().p() + "\nwx_appkey: " + d.k().q() + "\nqimei: "
                + YSDKApi.getQImei() + "\nqimei36: " + YSDKApi.getQImei36() + "\nopenid: "
                + loginRet.open_id + "\npf: " + loginRet.pf + "\npfkey: " + loginRet.pf_key + "\n防沉迷时长(秒，每5分钟刷新一次)："
                + PlayTimeManager.getInstance().getPlayTime();
    }

    public void showDebugPanel() {
        debugPanel.show();
    }

    public void useReleaseDomain() {
        // Release, test and clear all act on the same key, so the last call wins.
        KeyValueStore.put("key_debug_http_domain", "https://ysdk.qq.com");
    }

    public void hideDebugIcon() {
        floatingIcon.hide();
    }

    public String getChannelId() {
        return d.k().g();
    }

    public void clearDebugDomain() {
        KeyValueStore.remove("key_debug_http_domain");
    }

    public void useTestDomain() {
        KeyValueStore.put("key_debug_http_domain", "https://ysdktest.qq.com");
    }

    public WindowManager getWindowManager() {
        if (windowManager == null) {
            windowManager = (WindowManager) d.k().b()
                    .getSystemService(Context.WINDOW_SERVICE);
        }
        return windowManager;
    }
}
