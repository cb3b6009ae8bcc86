/*
 * Reads the host app's version name from the package manager for the context's own package.
 */
package com.valdanor.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class AppUtils {

    private AppUtils() {
    }

    /**
     * The host app's versionName, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        // Every exception from the lookup is caught here, so callers never see one.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }
}
