package com.lannevel.union.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports "ad_installed" once when a package whose ad was clicked gets installed. Baidu ads are
 * reported through BaiduAdHelper's own queue, the others through this one.
 */
public class InstalledReceiver extends BroadcastReceiver {
    /**
     * Keyed by package, so a later click on the same package replaces the earlier ad and one
     * install reports one ad.
     */
    private static final Map<String, AdInfo> QUEUE = new ConcurrentHashMap<>();

    /** Remembers a clicked ad's package; an empty package is ignored. */
    public static void enqueueInstall(String pkgName, AdInfo adInfo) {
        if (!TextUtils.isEmpty(pkgName) && adInfo != null) {
            QUEUE.put(pkgName, adInfo);
        }
    }

    /** Registers a receiver for package installs with the context. */
    public static void register(Context context) {
        InstalledReceiver receiver = new InstalledReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry the package as a "package:" URI, so without this scheme the
        // filter matches none.
        filter.addDataScheme("package");
        // The export flag argument exists from API 33 (TIRAMISU). Older versions take no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        String pkg = intent.getData().getSchemeSpecificPart();
        // Removed before reporting, so a later install of the same package is not reported again
        // from this queue.
        AdInfo adInfo = QUEUE.remove(pkg);
        // Baidu is asked first, and the queued ad is reported here only when Baidu returns false.
        // The entry is gone either way.
        if (!BaiduAdHelper.reportInstallEvent(pkg) && adInfo != null) {
            AdEventReporter.reportInstalled(adInfo);
        }
    }
}
