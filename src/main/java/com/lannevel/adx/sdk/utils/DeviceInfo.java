/*
 * Fills static flags describing the device's environment in one pass of init, using a system
 * setting, class lookups, build strings, file checks and the active network's capabilities. Until
 * init runs, every field keeps its default of false or 0. Nothing refreshes the fields afterwards,
 * so a value read later reflects the moment init ran.
 */
package com.lannevel.adx.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;

/** Facts about the device's environment, sent with each ad event; filled when AdTool starts. */
public class DeviceInfo {
    public static boolean isUserUsbDebug;
    public static int serviceCounts;
    public static boolean isHook;
    public static boolean isEmulator;
    public static boolean isRunningInVirtualApk;
    public static boolean isWifiProxy;
    public static boolean isVPN;
    public static boolean isXposedExistAndDisableIt;
    public static boolean isRoot;

    public static void init(Context context) {
        // A missing setting reads as 0, so USB debugging then counts as off.
        isUserUsbDebug = Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // With no ActivityManager the count is 0 instead of a crash.
        serviceCounts = am == null ? 0 : am.getRunningServices(Integer.MAX_VALUE).size();
        isXposedExistAndDisableIt = classExists("de.robv.android.xposed.XposedBridge");
        // True whenever the first class was found, or when the second class name resolves.
        isHook = isXposedExistAndDisableIt || classExists("com.saurik.substrate.MS$2");
        isEmulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
        String dataDir = context.getApplicationInfo().dataDir;
        // A data directory whose path does not contain the package name counts as running inside
        // another app; a null directory counts as not.
        isRunningInVirtualApk = dataDir != null && !dataDir.contains(context.getPackageName());
        isWifiProxy = !TextUtils.isEmpty(getWifiProxy(context));
        isVPN = hasVpn(context);
        isRoot = new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }

    /** The proxy "host:port" the device uses, or "". */
    public static String getWifiProxy(Context context) {
        // Only the JVM proxy properties are read; an empty host gives "" even when a port is set,
        // and a host without a port gives "host:".
        String host = System.getProperty("http.proxyHost");
        if (TextUtils.isEmpty(host)) {
            return "";
        }
        return host + ":" + System.getProperty("http.proxyPort", "");
    }

    private static boolean hasVpn(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        Network network = cm.getActiveNetwork();
        // No active network, or no capabilities for it, makes the result false.
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    private static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
