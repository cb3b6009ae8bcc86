package app.report;

import java.util.Map;

import app.sdk.proxy.core.util.log.Logger;

/**
 * Event and error reports of the app/ysdk side, written to the log under the tag "YSDK_REPORT".
 */
public final class ErrorReporter {
    static final String TAG = "YSDK_REPORT";

    private ErrorReporter() {
    }

    /** An event report: name, code, message, the user's platform and open id, extra values, time. */
    public static void report(String event, int code, String msg, int platform, String openId,
            Map<String, String> params, long timeMillis, boolean flag) {
        // params prints through Map.toString, and a null map or message prints as "null".
        Logger.info(TAG, "event=" + event + " code=" + code + " msg=" + msg + " platform=" + platform
                + " openid=" + openId + " params=" + params + " time=" + timeMillis + " flag=" + flag);
    }

    /** An error report for a caught exception. */
    public static void report(String tag, Throwable t) {
        // A null tag falls back to YSDK_REPORT.
        Logger.error(tag == null ? TAG : tag, t);
    }
}
