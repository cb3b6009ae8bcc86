package app.sdk.proxy.core.util.log;

import android.util.Log;

/**
 * The log of the app/ysdk side, written to Android's log. It carries the names each part of the
 * code calls it by: info/error/warn/log and the short e/i/w.
 */
public final class Logger {
    static final String TAG = "YSDK";

    private Logger() {
    }

    public static void info(String tag, String msg) {
        // String.valueOf turns a null message into "null", which Log would otherwise reject.
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, Throwable t) {
        // The message is the throwable's toString, and the stack trace follows it.
        Log.e(tag, String.valueOf(t), t);
    }

    public static void warn(String msg) {
        // This overload always logs under the tag YSDK.
        Log.w(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * The short names only forward to the long ones.
     */
    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void i(String tag, String msg) {
        info(tag, msg);
    }

    public static void w(String msg) {
        warn(msg);
    }
}
