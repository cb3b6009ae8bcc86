/*
 * Loads gdt splash, banner, feed, draw-video, reward-video and full-screen ads, and sends gdt
 * bidding results. Each load copies the slot, reports the request, builds the gdt ad with a
 * listener and starts it. On success AdNetworks wraps the gdt ad with its record, reports the fill
 * and hands it to the app's listener. On failure AdNetworks.failed moves the waterfall on or tells
 * the listener. Feed and draw loads share one native request path, and the win and loss senders
 * pass a gdt Notice into AdNetworks.win and AdNetworks.loss.
 */
package com.lannevel.union.sdk.baidu;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.lannevel.union.sdk.impl.FeedAdImpl;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadContext;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.comm.pi.IBidding;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads gdt ads for a slot and tells gdt ads the bidding results. A GdtAdLoader instance is one
 * step of a waterfall handed to the Baidu loaders: a failure is handed on to the waterfall's next
 * source once.
 */
public class GdtAdLoader {
    /**
     * Source name written into every record, report and log line of this loader, and handed to the
     * waterfall when a load fails.
     */
    private static final String TAG = "gdt";

    /**
     * May be null; then hasNextLoader is true and loadNext never forwards anything.
     */
    private final AdLoadContext waterfall;
    /** The step already loaded or handed on. */
    private boolean done;

    public GdtAdLoader(AdLoadContext waterfall) {
        this.waterfall = waterfall;
    }

    /**
     * True when this step has no further loader to hand a failure to: its waterfall has no source
     * left, or the step already loaded or handed on.
     */
    public boolean hasNextLoader() {
        // done is checked first, so after markLoaded or one forward the waterfall is not asked
        // again. A null waterfall counts as having nothing left, which keeps loadNext from
        // dereferencing it.
        return done || waterfall == null || waterfall.isExhausted();
    }

    /**
     * Forwards errorText at most once per instance. The first call that finds sources left
     * forwards it and marks the step done; every later call, and any call after markLoaded, does
     * nothing.
     */
    public void loadNext(String errorText) {
        if (!hasNextLoader()) {
            // Set before handing on, so a call that reaches this step again while the waterfall
            // loads its next source finds it done and stops.
            done = true;
            waterfall.loadNext(errorText);
        }
    }

    public void markLoaded() {
        done = true;
    }

    /**
     * Only starts the request: the ad or the error arrives later on the listener, so this method
     * returns before either is known.
     */
    public static void loadSplashAd(UnionAdSlot requested, final UnionSplashAd.UnionSplashAdListener listener,
                                    final AdLoadContext loader, final String value, long timeout, final boolean isBuff) {
        // The copy is what the success record and failure reports read, so changes the caller
        // makes to the slot after this call don't reach them.
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        // Splash, banner, feed and draw loads report the request with reportSlot; reward and
        // full-screen loads use reportRealSlot.
        AdEventReporter.reportSlot(slot, TAG);
        // One-element holder: the listener is created inside the call that constructs the ad, so
        // it cannot name that local. It reads ad[0] instead, which is assigned before fetchAdOnly
        // starts the request.
        final SplashAD[] ad = new SplashAD[1];
        ad[0] = new SplashAD(AdNetworks.context(), slot.getUnitId(), new SplashAD.SplashADListener() {
            @Override
            public void onADLoaded(long expireTimestamp) {
                // The gdt eCPM is taken as fen. Under a bidding slot (wf_switch "2") a value of
                // 1234 becomes cpm "12.34" in the record; otherwise the slot's cpm is kept.
                AdNetworks.splash(slot, TAG, value, ad[0], ad[0].getTitle(), ad[0].getAppPackage(), ad[0].getECPM(), listener);
            }

            @Override
            public void onNoAD(AdError error) {
                // The method reference is built only for a non-null listener, since
                // listener::onError on null throws at once. With no listener, a failure at the
                // waterfall's end is only reported and logged.
                AdNetworks.failed(slot, TAG, loader, isBuff, error.getErrorCode(), error.getErrorMsg(),
                        listener == null ? null : listener::onError);
            }
        }, (int) timeout);
        ad[0].fetchAdOnly();
    }

    public static void loadBannerAd(UnionAdSlot requested, final UnionBannerAd.UnionBannerAdListener listener,
                                    final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        final UnifiedBannerView[] ad = new UnifiedBannerView[1];
        ad[0] = new UnifiedBannerView(AdNetworks.context(), slot.getUnitId(), new UnifiedBannerView.UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                // No package is passed for banners, so the record has no download app name and is
                // not marked an app download.
                AdNetworks.banner(slot, TAG, value, ad[0], ad[0].getTitle(), null, ad[0].getECPM(), listener);
            }

            @Override
            public void onNoAD(AdError error) {
                AdNetworks.failed(slot, TAG, loader, isBuff, error.getErrorCode(), error.getErrorMsg(),
                        listener == null ? null : listener::onError);
            }
        });
        ad[0].loadAD();
    }

    /** A request the app made itself (not a prefetch). */
    public static void loadFeedAd(UnionAdSlot slot, UnionFeedAd.UnionFeedAdListener listener, AdLoadContext loader, String value) {
        // Passes isBuff as false, so a failure is reported through AdEventReporter rather than
        // BuffEventReporter.
        loadFeedAd(slot, listener, loader, value, false);
    }

    public static void loadFeedAd(UnionAdSlot requested, final UnionFeedAd.UnionFeedAdListener listener,
                                  final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportSlot(slot, TAG);
        loadNative(slot, loader, isBuff, listener == null ? null : listener::onError, new NativeAds() {
            @Override
            public void loaded(List<NativeUnifiedADData> list) {
                // Each native ad gets its own record and fill report, then the listener gets the
                // whole list in one call. An empty answer reaches the listener as an empty list
                // with no fill reported.
                List<UnionFeedAd> ads = new ArrayList<>();
                for (NativeUnifiedADData data : list) {
                    FeedAdImpl ad = new FeedAdImpl(data, AdNetworks.info(slot, TAG, value, data.getTitle(), data.getAppPackage(), data.getECPM()), isBuff, slot);
                    AdNetworks.filled(ad.getAdInfo());
                    ads.add(ad);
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
        loadNative(slot, loader, isBuff, listener == null ? null : listener::onError, new NativeAds() {
            @Override
            public void loaded(List<NativeUnifiedADData> list) {
                List<UnionDrawVideoAd> ads = new ArrayList<>();
                for (NativeUnifiedADData data : list) {
                    // Draw ads take the slot's scene and no isBuff flag; here isBuff only steers
                    // the failure report.
                    DrawVideoAdImpl ad = new DrawVideoAdImpl(data, AdNetworks.info(slot, TAG, value, data.getTitle(), data.getAppPackage(), data.getECPM()), slot.getScene(), slot);
                    AdNetworks.filled(ad.getAdInfo());
                    ads.add(ad);
                }
                if (listener != null) {
                    listener.onLoad(ads);
                }
            }
        });
    }

    private interface NativeAds {
        void loaded(List<NativeUnifiedADData> list);
    }

    private static void loadNative(final UnionAdSlot slot, final AdLoadContext loader, final boolean isBuff,
                                   final AdNetworks.ErrorListener listener, final NativeAds ads) {
        // At least one ad is asked for: an ad count of 0 requests 1, a count of 3 requests 3.
        new NativeUnifiedAD(AdNetworks.context(), slot.getUnitId(), new NativeUnifiedAD.NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                ads.loaded(list);
            }

            @Override
            public void onNoAD(AdError error) {
                AdNetworks.failed(slot, TAG, loader, isBuff, error.getErrorCode(), error.getErrorMsg(), listener);
            }
        }).loadData(Math.max(1, slot.getAdCount()));
    }

    public static void loadRewardVideoAd(UnionAdSlot requested, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                                         final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportRealSlot(slot, TAG);
        final RewardVideoAD[] ad = new RewardVideoAD[1];
        ad[0] = new RewardVideoAD(AdNetworks.context(), slot.getUnitId(), new RewardVideoAD.RewardVideoADListener() {
            @Override
            public void onADLoad() {
                AdNetworks.reward(slot, TAG, value, ad[0], ad[0].getTitle(), ad[0].getAppPackage(), ad[0].getECPM(), listener);
            }

            @Override
            public void onError(AdError error) {
                AdNetworks.failed(slot, TAG, loader, isBuff, error.getErrorCode(), error.getErrorMsg(),
                        listener == null ? null : listener::onError);
            }
        });
        ad[0].loadAD();
    }

    public static void loadFullScreenVideoAd(UnionAdSlot requested, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                                             final AdLoadContext loader, final String value, final boolean isBuff) {
        final UnionAdSlot slot = AdNetworks.asRequested(requested);
        AdEventReporter.reportRealSlot(slot, TAG);
        final UnifiedInterstitialAD[] ad = new UnifiedInterstitialAD[1];
        ad[0] = new UnifiedInterstitialAD(AdNetworks.context(), slot.getUnitId(), new UnifiedInterstitialAD.UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                AdNetworks.fullScreen(slot, TAG, value, ad[0], ad[0].getTitle(), ad[0].getAppPackage(), ad[0].getECPM(), listener);
            }

            @Override
            public void onNoAD(AdError error) {
                AdNetworks.failed(slot, TAG, loader, isBuff, error.getErrorCode(), error.getErrorMsg(),
                        listener == null ? null : listener::onError);
            }
        });
        ad[0].loadFullScreenAD();
    }

    /**
     * The wrapped winObj must hold a gdt ad implementing IBidding. Otherwise the cast fails inside
     * AdNetworks.win, which catches it and reports a bidding error instead of throwing.
     */
    public static void sendWinNotification(long slotId, Object winObj, Object loseObj) {
        BLogger.d("UAD_BIDDING_LOG", "gdt sendWinNotification slot=" + slotId);
        // The winner is told its own price: a record cpm of "8.5" is sent as 850.
        AdNetworks.win(TAG, slotId, winObj, loseObj, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((IBidding) sdkAd).sendWinNotification(price);
            }
        });
    }

    /**
     * The losing gdt ad gets the winner's price in fen, lossReason as given and the winner's
     * source. When winObj has no record it gets 0 and "online".
     */
    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason) {
        BLogger.d("UAD_BIDDING_LOG", "gdt sendLossNotification slot=" + slotId);
        AdNetworks.loss(TAG, slotId, winObj, loseObj, lossReason, new AdNetworks.Notice() {
            @Override
            public void send(Object sdkAd, int price, int reason, String winner) {
                ((IBidding) sdkAd).sendLossNotification(price, reason, winner);
            }
        });
    }
}
