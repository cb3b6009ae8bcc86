package com.valdanor.exception;

import android.util.Log;

/**
 * Reports throwables that were caught and not rethrown; never throws itself.
 */
public class ExceptionHandler {

    private static final String TAG = "PapmException";

    private static final ExceptionHandler instance = new ExceptionHandler();

    private ExceptionHandler() {
    }

    public static ExceptionHandler getInstance() {
        return instance;
    }

    /**
     * Logs at error level under the PapmException tag, with the stack trace.
     */
    public void handle(Throwable t) {
        Log.e(TAG, "caught: " + t, t);
    }
}
