/*
 * Loads ks splash, feed, draw-video, reward-video and full-screen ads through KsLoadManager, and
 * sends ks bidding results. Each load copies the slot, reports the request and passes an Answer.
 * The Answer's onLoad wraps the answer's ads through AdNetworks, and a failure goes through
 * AdNetworks.failed to the waterfall or the listener. Splash, reward and full-screen loads use
 * only the first ad of the answer, while feed and draw loads wrap every ad. The bidding senders
 * pass a ks Notice into AdNetworks.win and AdNetworks.loss.
 */
package com.lannevel.union.sdk.baidu;

import com.kwad.sdk.api.KsAd;
import com.kwad.sdk.api.KsDrawAd;
import com.kwad.sdk.api.KsLoadManager;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.lannevel.union.sdk.impl.FeedAdImpl;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadContext;

import java.util.ArrayList;
import java.util.List;

/** Loads ks ads for a slot and tells ks ads the bidding results. */
public class KsAdLoader {
    /**
     * Source name for records, reports, logs and the waterfall hand-on.
     */
    private static final String TAG = "ks";

    /**
     * A new KsLoadManager is made for each request; the result comes back through the Answer
     * below, after this method returns.
     */
    public static void loadSplashAd(UnionAdSlot requested, final UnionSplashAd.UnionSplashAdListener listener,
                                    final AdLoadContext loader, final String value, long timeout, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        // The error listener is built only for a non-null listener, because a method reference on
        // null would throw here.
        new KsLoadManager().loadSplashScreenAd(slot.getUnitId(), new Answer<KsAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<KsAd> ads) {
                // Only the first ad of the answer is wrapped and delivered; any others are
                // ignored.
                KsAd ad = ads.get(0);
                AdNetworks.splash(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackageName(), ad.getECPM(), listener);
            }
        });
    }

    public static void loadFeedAd(UnionAdSlot requested, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        // Asks for at least one ad: an ad count of 0 requests 1.
        new KsLoadManager().loadFeedAd(slot.getUnitId(), Math.max(1, slot.getAdCount()), new Answer<KsAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<KsAd> list) {
                // Each ad gets its own record and fill report before the whole list reaches the
                // listener in one call.
                List<UnionFeedAd> ads = new ArrayList<>();
                for (KsAd ad : list) {
                    FeedAdImpl feedAd = new FeedAdImpl(ad, AdNetworks.info(slot, TAG, value, ad.getTitle(), ad.getAppPackageName(), ad.getECPM()), isBuff, slot);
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
        // Draw ads come back as KsDrawAd from loadDrawAd, so this Answer is typed to KsDrawAd.
        new KsLoadManager().loadDrawAd(slot.getUnitId(), Math.max(1, slot.getAdCount()), new Answer<KsDrawAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<KsDrawAd> list) {
                List<UnionDrawVideoAd> ads = new ArrayList<>();
                for (KsDrawAd ad : list) {
                    DrawVideoAdImpl drawAd = new DrawVideoAdImpl(ad, AdNetworks.info(slot, TAG, value, ad.getTitle(), ad.getAppPackageName(), ad.getECPM()), slot.getScene(), slot);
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
        // Reward and full-screen loads report with reportRealSlot; splash, feed and draw loads use
        // reportSlot.
        AdEventReporter.reportRealSlot(slot, TAG);
        new KsLoadManager().loadRewardVideoAd(slot.getUnitId(), new Answer<KsAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<KsAd> ads) {
                KsAd ad = ads.get(0);
                AdNetworks.reward(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackageName(), ad.getECPM(), listener);
            }
        });
    }

    public static void loadFullScreenVideoAd(UnionAdSlot requested, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportRealSlot(slot, TAG);
        new KsLoadManager().loadFullScreenVideoAd(slot.getUnitId(), new Answer<KsAd>(slot, loader, isBuff, listener == null ? null : listener::onError) {
            @Override
            public void onLoad(List<KsAd> ads) {
                KsAd ad = ads.get(0);
                AdNetworks.fullScreen(slot, TAG, value, ad, ad.getTitle(), ad.getAppPackageName(), ad.getECPM(), listener);
            }
        });
    }

    /** A ks answer whose failure moves the waterfall on (or reaches the listener). */
    private abstract static class Answer<T> extends AdNetworks.Failure implements KsLoadManager.AdListener<T> {
        /**
         * Fixes the source to this loader's TAG. The anonymous answers override only onLoad, so a
         * ks failure goes through Failure.onError to AdNetworks.failed.
         */
        Answer(UnionAdSlot slot, AdLoadContext loader, boolean isBuff, AdNetworks.ErrorListener listener) {
            super(slot, TAG, loader, isBuff, listener);
        }
    }

    /**
     * The winning ks ad is given its own price through setBidEcpm: a record cpm of "3.2" sets 320.
     * A winObj that is not a wrapped ks ad makes the cast fail, and AdNetworks.win catches that
     * and reports a bidding error.
     */
    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        BLogger.d("UAD_BIDDING_LOG", "ks sendWinNotification slot=" + slotId);
        AdNetworks.win(TAG, slotId, winObj, loseObj, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((KsAd) sdkAd).setBidEcpm(price);
            }
        });
    }

    /**
     * The losing ks ad gets the winner's price in fen and the winner's source, or 0 and "online"
     * when winObj has no record. reportLoss takes no reason code.
     */
    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        BLogger.d("UAD_BIDDING_LOG", "ks sendLossNotification slot=" + slotId);
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((KsAd) sdkAd).reportLoss(price, winner);
            }
        });
    }
}
