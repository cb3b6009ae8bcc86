package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

/**
 * The mediation's logger. Lines are written to logcat while debug output is on; a line passed with
 * force = true is written always.
 */
public class BLogger {
    private static volatile boolean debug = true;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        d(tag, msg, false);
    }

    public static void d(String tag, String msg, boolean force) {
        if (debug || force) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        e(tag, msg, false);
    }

    public static void e(String tag, String msg, boolean force) {
        if (debug || force) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
