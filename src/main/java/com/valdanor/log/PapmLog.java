package com.valdanor.log;

import android.util.Log;

import com.valdanor.config.PapmConfig;

/**
 * Static log calls of the Papm module, written only while PapmConfig is enabled.
 */
public final class PapmLog {

    private PapmLog() {
    }

    public static void info(String tag, String msg) {
        // The flag is read on every call, so switching it takes effect at once.
        if (PapmConfig.getInstance().isEnabled()) {
            Log.i(tag, msg);
        }
    }
}
