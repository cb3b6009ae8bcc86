// Stand-in for the host framework's core object (com.tencent.ysdk.shell.framework.d), outside code.
// The host hands it its activity with attach(...) and its settings with setConfig(...); the members
// are the ones the project's files call, named as they call them.
package com.tencent.ysdk.shell.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class d {
    /** Setting names for setConfig. */
    public static final String APP_ID = "appid";
    public static final String SDK_VERSION = "ysdk_version";
    public static final String WX_APP_KEY = "wx_appkey";
    public static final String MEDIA_CHANNEL = "media_channel";
    public static final String CHANNEL_ID = "channel_id";

    private static final d INSTANCE = new d();

    private final Map<String, String> config = new ConcurrentHashMap<>();
    private volatile Activity activity;

    /** The screen direction of the game, as the host reports it. */
    public final class Screen {
        /** The current activity's Configuration.ORIENTATION_* value (1 portrait, 2 landscape). */
        public int a() {
            return b().getResources().getConfiguration().orientation;
        }
    }

    public static d k() {
        return INSTANCE;
    }

    /** The host hands over its current activity. */
    public static void attach(Activity activity) {
        INSTANCE.activity = activity;
    }

    /** The host hands over one of its settings. */
    public static void setConfig(String name, String value) {
        INSTANCE.config.put(name, value);
    }

    /** The looper of the given type; the project asks only for 0, the UI thread's. */
    public Looper a(int type) {
        return Looper.getMainLooper();
    }

    /** The current activity. */
    public Activity b() {
        return activity;
    }

    /** The application context. */
    public Context e() {
        Activity a = activity;
        return a == null ? null : a.getApplicationContext();
    }

    /** The application context. */
    public Context m() {
        return e();
    }

    /** The host app's package name. */
    public String d() {
        Context c = e();
        return c == null ? "" : c.getPackageName();
    }

    public String f() {
        return setting(MEDIA_CHANNEL);
    }

    public String g() {
        return setting(CHANNEL_ID);
    }

    public String n() {
        return setting(APP_ID);
    }

    public String p() {
        return setting(SDK_VERSION);
    }

    public String q() {
        return setting(WX_APP_KEY);
    }

    public Screen h() {
        return new Screen();
    }

    private String setting(String name) {
        return config.getOrDefault(name, "");
    }
}
