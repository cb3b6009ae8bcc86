/*
 * Loads vv splash, reward-video and full-screen ads and sends vv bidding results. All three loads
 * copy the slot, report the request and share load, which starts one VivoAd request. A ready ad
 * goes to the caller's Loaded callback, which wraps and delivers it through AdNetworks; a failure
 * goes to AdNetworks.failed. The bidding senders pass a vv Notice into AdNetworks.win and
 * AdNetworks.loss.
 */
package com.lannevel.union.sdk.baidu;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadContext;
import com.vivo.ad.VivoAd;

/** Loads vivo (vv) ads for a slot and tells vivo ads the bidding results. */
public class VvAdLoader {
    private static final String TAG = "vv";

    /** What to do with a loaded vivo ad. */
    private interface Loaded {
        void loaded(VivoAd ad);
    }

    /**
     * The ad wrapped on success is the one handed to onAdReady.
     */
    private static void load(final UnionAdSlot slot, final AdLoadContext loader, final boolean isBuff,
                             final AdNetworks.ErrorListener listener, final Loaded loaded) {
        new VivoAd(AdNetworks.context(), slot.getUnitId(), new VivoAd.Listener() {
            @Override
            public void onAdReady(VivoAd ad) {
                loaded.loaded(ad);
            }

            @Override
            public void onAdFailed(int code, String message) {
                // vv's code and message go into the slot error report as "code:message".
                AdNetworks.failed(slot, TAG, loader, isBuff, code, message, listener);
            }
        }).loadAd();
    }

    /**
     * The error listener is built only when a listener is given, since listener::onError on null
     * would throw.
     */
    public static void loadSplashAd(UnionAdSlot requested, final UnionSplashAd.UnionSplashAdListener listener,
                                    AdLoadContext loader, final String value, long timeout, boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        load(slot, loader, isBuff, listener == null ? null : listener::onError, new Loaded() {
            @Override
            public void loaded(VivoAd ad) {
                // The vv price is taken as fen: 1500 becomes cpm "15.00" in a bidding slot's
                // record.
                AdNetworks.splash(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackage(), ad.getPrice(), listener);
            }
        });
    }

    public static void loadRewardVideoAd(UnionAdSlot requested, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         AdLoadContext loader, final String value, boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        // Reward and full-screen loads report with reportRealSlot, splash with reportSlot.
        AdEventReporter.reportRealSlot(slot, TAG);
        load(slot, loader, isBuff, listener == null ? null : listener::onError, new Loaded() {
            @Override
            public void loaded(VivoAd ad) {
                AdNetworks.reward(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackage(), ad.getPrice(), listener);
            }
        });
    }

    public static void loadFullScreenVideoAd(UnionAdSlot requested, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             AdLoadContext loader, final String value, boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportRealSlot(slot, TAG);
        load(slot, loader, isBuff, listener == null ? null : listener::onError, new Loaded() {
            @Override
            public void loaded(VivoAd ad) {
                AdNetworks.fullScreen(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackage(), ad.getPrice(), listener);
            }
        });
    }

    /**
     * The winning vv ad is sent its own price in fen. A winObj of the wrong type fails the cast
     * inside AdNetworks.win, which catches it and reports a bidding error.
     */
    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        BLogger.d("UAD_BIDDING_LOG", "vv sendWinNotification slot=" + slotId);
        AdNetworks.win(TAG, slotId, winObj, loseObj, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((VivoAd) sdkAd).sendWinNotification(price);
            }
        });
    }

    /**
     * The losing vv ad gets the winner's price and source, or 0 and "online" when winObj has no
     * record; the reason code is not passed to it.
     */
    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        BLogger.d("UAD_BIDDING_LOG", "vv sendLossNotification slot=" + slotId);
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((VivoAd) sdkAd).sendLossNotification(price, winner);
            }
        });
    }
}
