/*
 * A static wrapper that always writes the message at Android's info log level.
 */
package com.valdanor.util;

import android.util.Log;

public final class ErrorReporter {

    private ErrorReporter() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
