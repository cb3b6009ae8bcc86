package com.lannevel.adx.sdk.tracker.report.util;

import android.util.Log;

/** The mediation's logger: every line goes to logcat, so force changes nothing. */
public class BLogger {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null message log as "null".
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * force is ignored; this is the same as d(tag, msg).
     */
    public static void d(String tag, String msg, boolean force) {
        d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, boolean force) {
        e(tag, msg);
    }
}
