/*
 * Loads tt ads of every format by asking a fresh TTAdNative for the slot's unit, then turns the
 * answer into the union wrapper through AdNetworks; it also passes bidding results back to tt and
 * starts the system install of a downloaded APK. Each load normalizes the slot with
 * AdNetworks.asRequested and reports the request before asking. It hands tt an Answer, whose
 * AdNetworks.Failure base deals with errors while its onLoad deals with success. Prices, titles,
 * package names and download paths come from each ad's media extra info.
 */
package com.lannevel.union.sdk.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTClientBidding;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.lannevel.union.sdk.impl.FeedAdImpl;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads tt ads for a slot, tells tt ads the bidding results, and installs a downloaded ad's app.
 */
public class AdInstallHelper {
    /**
     * "tt" is the network name given to every AdNetworks call and report here, not only a log tag.
     */
    private static final String TAG = "tt";

    /** Starts the system install of a downloaded APK and queues the app for the installed report. */
    public static void install(String filePath, AdInfo adInfo) {
        // An empty path, a missing file and a path that is not a regular file all end in the same
        // install-failed report.
        File apk = TextUtils.isEmpty(filePath) ? null : new File(filePath);
        if (apk == null || !apk.isFile()) {
            BLogger.e("UAD_LOG", "安装包不存在 " + filePath);
            AdEventReporter.reportInstallFailed(adInfo);
            return;
        }
        try {
            Context context = AdNetworks.context();
            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (adInfo != null) {
                // Queued before the installer starts, so the receiver already knows the package
                // when the install finishes; a null adInfo skips the queue but still installs.
                InstalledReceiver.enqueueInstall(adInfo.getDownloadPkgName(), adInfo);
            }
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an Activity.
            context.startActivity(intent);
            AdEventReporter.reportInstallStart(adInfo);
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "安装失败 " + e.getMessage());
            AdEventReporter.reportInstallFailed(adInfo);
        }
    }

    /**
     * Only an Integer counts: a price stored as a Long, a Double or a String such as "12" reads as
     * 0.
     */
    private static int price(TTClientBidding ad) {
        Object price = ad.getMediaExtraInfo().get("price");
        return price instanceof Integer ? (Integer) price : 0;
    }

    private static String extra(TTClientBidding ad, String key) {
        Object value = ad.getMediaExtraInfo().get(key);
        // A missing key gives null; any other value type is turned into its text.
        return value != null ? value.toString() : null;
    }

    /** The record of a tt ad; a download ad's APK lands at its download path. */
    private static AdInfo info(UnionAdSlot slot, String value, TTClientBidding ad) {
        // The file path stays null for ads that carry no download_path.
        AdInfo info = AdNetworks.info(slot, TAG, value, extra(ad, "title"), extra(ad, "app_package"), price(ad));
        info.setFilePath(extra(ad, "download_path"));
        return info;
    }

    private static TTAdNative adNative() {
        // A new TTAdNative is made for every load, so loads share no network object.
        return new TTAdNative(AdNetworks.context());
    }

    public static void loadSplashAd(UnionAdSlot requested, final UnionSplashAd.UnionSplashAdListener listener,
                                    final AdLoadContext loader, final String value, long timeout, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        // A null listener passes a null error handler to the Failure base; the splash load's
        // timeout is not forwarded to tt.
        adNative().loadSplashAd(slot.getUnitId(), new Answer<TTClientBidding>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTClientBidding> ads) {
                // Only the first ad of the answer is used, as in the reward and full-screen loads.
                TTClientBidding ad = ads.get(0);
                AdNetworks.splash(slot, TAG, value, ad, extra(ad, "title"), extra(ad, "app_package"), price(ad), listener);
            }
        });
    }

    public static void loadBannerAd(UnionAdSlot requested, final UnionBannerAd.UnionBannerAdListener listener,
                                    final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        adNative().loadBannerExpressAd(slot.getUnitId(), 1, new Answer<TTNativeExpressAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTNativeExpressAd> ads) {
                TTNativeExpressAd ad = ads.get(0);
                // The banner starts rendering before it is wrapped and handed to the listener.
                ad.render();
                AdNetworks.banner(slot, TAG, value, ad, extra(ad, "title"), extra(ad, "app_package"), price(ad), listener);
            }
        });
    }

    public static void loadFeedAd(UnionAdSlot requested, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        // Math.max asks for at least one ad, so an adCount of 0 or below still requests 1.
        adNative().loadFeedAd(slot.getUnitId(), Math.max(1, slot.getAdCount()), new Answer<TTFeedAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTFeedAd> list) {
                List<UnionFeedAd> ads = new ArrayList<>();
                for (TTFeedAd ad : list) {
                    FeedAdImpl feedAd = new FeedAdImpl(ad, info(slot, value, ad), isBuff, slot);
                    // Each ad is reported as filled before the listener receives the whole list.
                    AdNetworks.filled(feedAd.getAdInfo());
                    ads.add(feedAd);
                }
                if (listener != null) {
                    listener.onLoad(ads);
                }
            }
        });
    }

    public static void loadDrawVideoAd(UnionAdSlot requested, final AdLoadContext loader,
                                       final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        adNative().loadDrawFeedAd(slot.getUnitId(), Math.max(1, slot.getAdCount()), new Answer<TTDrawFeedAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTDrawFeedAd> list) {
                List<UnionDrawVideoAd> ads = new ArrayList<>();
                for (TTDrawFeedAd ad : list) {
                    DrawVideoAdImpl drawAd = new DrawVideoAdImpl(ad, info(slot, value, ad), slot);
                    AdNetworks.filled(drawAd.getAdInfo());
                    ads.add(drawAd);
                }
                if (listener != null) {
                    listener.onLoad(ads);
                }
            }
        });
    }

    public static void loadRewardVideoAd(UnionAdSlot requested, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        // Reward and full-screen loads report through reportRealSlot, while the other formats use
        // reportSlot.
        AdEventReporter.reportRealSlot(slot, TAG);
        adNative().loadRewardVideoAd(slot.getUnitId(), new Answer<TTClientBidding>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTClientBidding> ads) {
                TTClientBidding ad = ads.get(0);
                AdNetworks.reward(slot, TAG, value, ad, extra(ad, "title"), extra(ad, "app_package"), price(ad), listener);
            }
        });
    }

    public static void loadFullScreenVideoAd(UnionAdSlot requested, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportRealSlot(slot, TAG);
        adNative().loadFullScreenVideoAd(slot.getUnitId(), new Answer<TTClientBidding>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<TTClientBidding> ads) {
                TTClientBidding ad = ads.get(0);
                AdNetworks.fullScreen(slot, TAG, value, ad, extra(ad, "title"), extra(ad, "app_package"), price(ad), listener);
            }
        });
    }

    /** A tt answer whose failure moves the waterfall on (or reaches the listener). */
    private abstract static class Answer<T> extends AdNetworks.Failure implements TTAdNative.AdListener<T> {
        /**
         * The network name is fixed to "tt", so the Failure base always reports errors under this
         * network.
         */
        Answer(UnionAdSlot slot, AdLoadContext loader, boolean isBuff, AdNetworks.ErrorListener listener) {
            super(slot, TAG, loader, isBuff, listener);
        }
    }

    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        BLogger.d("UAD_BIDDING_LOG", "tt sendWinNotification slot=" + slotId);
        // AdNetworks.win decides which sdk ad and price to pass to send; send casts that object to
        // TTClientBidding, so it must be a tt ad.
        AdNetworks.win(TAG, slotId, winObj, loseObj, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((TTClientBidding) sdkAd).win((double) price);
            }
        });
    }

    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        BLogger.d("UAD_BIDDING_LOG", "tt sendLossNotification slot=" + slotId);
        // The loss reason reaches tt as text, for example reason 2 is sent as "2", along with the
        // winner's name.
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((TTClientBidding) sdkAd).loss((double) price, String.valueOf(reason), winner);
            }
        });
    }
}
