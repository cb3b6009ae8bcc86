package com.lannevel.adx.sdk.base;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;

import java.util.UUID;

/** App facts the networks are told about. */
public class GlobalConfig {

    /** The app's label. */
    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** A stable id of this device: its ANDROID_ID, else an id made once and kept. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null or empty, and then the kept id is used.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
        id = prefs.getString("device_id", null);
        // Made on the first call and kept under "device_id", so later calls return the same id.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.putString("device_id", id);
        }
        return id;
    }
}
