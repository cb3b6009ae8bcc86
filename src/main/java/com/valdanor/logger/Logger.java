/*
 * Defines the hooks a logging or reporting component supplies: only the tag, module name and app
 * id must be implemented, and the rest default to Android Log output, the global PapmConfig switch
 * and device details read from Build.
 */
package com.valdanor.logger;

import android.os.Build;
import android.util.Log;

import com.valdanor.config.PapmConfig;

import java.util.HashMap;
import java.util.Map;

public interface Logger {

    default String getSanitizedTag() {
        String tag = getTag();
        // Removes every dot, so a.b.c becomes abc, and a null tag yields an empty string.
        return tag != null ? tag.replace(".", "") : "";
    }

    String getTag();

    String getModuleName();

    String getAppId();

    default boolean isConfigEnabled() {
        return PapmConfig.getInstance().isEnabled();
    }

    default boolean isLoggable() {
        return true;
    }

    default boolean isDebugMode() {
        return false;
    }

    default void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    default void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    default void info(String tag, String msg, Throwable throwable) {
        Log.i(tag, msg, throwable);
    }

    default void warn(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    default void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    default void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    default Map<String, String> getHeaders() {
        // Returns a new empty map on each call, so callers can add headers without touching shared
        // state.
        return new HashMap<>();
    }

    default String getProcessName() {
        return "main";
    }

    default String getUserAgent() {
        // Built through getDeviceModel, so overriding that method also changes the agent, which
        // takes the form android/manufacturer/model/release.
        return "android/" + Build.MANUFACTURER + "/" + getDeviceModel() + "/" + Build.VERSION.RELEASE;
    }

    default String getDeviceModel() {
        return Build.MODEL;
    }

    default String getUnknownValue() {
        return "UNKNOWN";
    }

    default String getSessionId() {
        return "";
    }

    default String getExtraInfo() {
        return "";
    }

    default boolean shouldReport() {
        return true;
    }

    default long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
