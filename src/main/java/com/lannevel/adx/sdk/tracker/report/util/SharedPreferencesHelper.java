/*
 * Wraps one private preferences file, "union_ad_sdk", behind a single shared instance obtained
 * through getInstance. Writes go through apply, so a later read on the same instance sees the new
 * value at once while the disk write may finish later.
 */
package com.lannevel.adx.sdk.tracker.report.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The mediation's own preferences file. */
public class SharedPreferencesHelper {
    private static volatile SharedPreferencesHelper instance;
    private final Context appContext;
    private final SharedPreferences prefs;

    private SharedPreferencesHelper(Context appContext) {
        this.appContext = appContext;
        prefs = appContext.getSharedPreferences("union_ad_sdk", Context.MODE_PRIVATE);
    }

    /** The helper of the context's application. */
    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        // Only the application context is kept, so the shared instance never holds on to an
        // Activity passed in.
        Context app = context.getApplicationContext();
        // A new helper is built only on the first call or when the application context differs
        // from the stored one; the same application always gets back the same instance.
        if (instance == null || instance.appContext != app) {
            instance = new SharedPreferencesHelper(app);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }
}
