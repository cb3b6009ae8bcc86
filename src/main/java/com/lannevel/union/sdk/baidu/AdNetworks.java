package com.lannevel.union.sdk.baidu;

import android.content.Context;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.impl.BannerAdImpl;
import com.lannevel.union.sdk.impl.BaseAdImpl;
import com.lannevel.union.sdk.impl.FullScreenVideoAdImpl;
import com.lannevel.union.sdk.impl.RewardVideoAdImpl;
import com.lannevel.union.sdk.impl.SplashAdImpl;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.report.BuffEventReporter;
import com.lannevel.union.sdk.waterfall.AdLoadContext;

/**
 * What the network loaders and bidding senders share: the record of a served ad, wrapping and
 * delivering it, moving a waterfall on after a failure, and sending a bidding result to the
 * network's ad with its report.
 */
final class AdNetworks {

    /**
     * Receives a failed load's own network code and message, but only once the waterfall has no
     * source left.
     */
    interface ErrorListener {
        void onError(int code, String msg);
    }

    /** Sends one bidding result to a network's ad: price in fen, the winner's network. */
    interface Notice {
        /**
         * sdkAd is the network's own ad object from BaseAdImpl.getSdkAd. reason is 0 for a win.
         * winner is the calling network's tag for a win, and for a loss the winning network's
         * source or "online".
         */
        void send(Object sdkAd, int price, int reason, String winner);
    }

    private AdNetworks() {
    }

    /**
     * The slot as it stands when a load is requested: the load records these values, whatever its
     * caller sets on the slot before the network answers.
     */
    static UnionAdSlot asRequested(UnionAdSlot slot) {
        // A CloneNotSupportedException is turned into an AssertionError, so callers have no
        // checked exception to handle.
        try {
            return slot.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    static Context context() {
        return AdUnionTool.getAdTool().getContext();
    }

    /**
     * The record of an ad the network served for the slot's request. A bidding request (wf_switch
     * "2") takes the network's price, in yuan; any other takes the layer's cpm.
     */
    static AdInfo info(UnionAdSlot slot, String source, String value, String title, String pkg, int ecpmFen) {
        AdInfo info = new AdInfo(slot.getSlotId(), slot.getUnitId(), source);
        info.setDspCode(value);
        info.setTitle(title);
        info.setAdName(title);
        info.setPackageName(pkg);
        // Only an ad with a package counts as an app download, and its download name is the title.
        info.setDownloadAppName(pkg != null ? title : null);
        info.setAppDownload(pkg != null);
        info.setEcpmLevel(String.valueOf(ecpmFen));
        info.setEcpmLevelInt(ecpmFen);
        // Fen to yuan with two decimals, e.g. 1234 gives "12.34". The replace turns a locale's
        // decimal comma ("12,34") back into a point, since fen() reads this value back with
        // Double.parseDouble.
        info.setCpm("2".equals(slot.getWf_switch()) ? String.format("%.2f", ecpmFen / 100.0).replace(",", ".") : slot.getCpm());
        info.setWfSwitch(slot.getWf_switch());
        info.setWfSort(slot.getWf_sort());
        info.setValidTime(slot.getValid_time());
        info.setIsFs(slot.getIs_fs());
        info.setScene(slot.getScene());
        info.setAppInfo(slot.getAppInfo());
        info.setWebInfo(slot.getWebInfo());
        info.setReqCount(slot.getReq_count());
        info.setRtyCount(slot.getRty_cn());
        info.setForceFlag(slot.isIs_force());
        // Milliseconds from the fetch start recorded on the requested slot to this answer.
        info.setFetchCost(System.currentTimeMillis() - slot.getStartFetchTime());
        return info;
    }

    /** Reports the fill; the load latency goes out with it only. */
    static void filled(AdInfo info) {
        AdEventReporter.reportFill(info);
        info.setFetchCost(0L);
        BLogger.d("UAD_LOG", "请求" + info.getSource() + "广告成功 unitId=" + info.getUnitId() + " cpm=" + info.getCpm());
    }

    /** A failed load moves the waterfall on to its next source; at its end the listener hears it. */
    static void failed(UnionAdSlot slot, String source, AdLoadContext loader, boolean isBuff, int code, String msg,
                       ErrorListener listener) {
        // A prefetch (isBuff) reports to the buff reporter and a plain request to the ad reporter.
        // Both use 60007 whatever the network's code; that code and the message travel as
        // "code:msg".
        if (isBuff) {
            BuffEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
        } else {
            AdEventReporter.reportSlotError(slot, source, 60007, code + ":" + msg);
        }
        BLogger.e("UAD_LOG", "请求" + source + "广告失败 " + code + " : " + msg + " unitId=" + slot.getUnitId());
        // While a source is left, the waterfall takes over and the listener hears nothing. The
        // listener gets the error only with no loader or an exhausted one.
        if (loader != null && !loader.isExhausted()) {
            loader.loadNext(source);
        } else if (listener != null) {
            listener.onError(code, msg);
        }
    }

    /** A network's load answer whose onError(code, message) is a failed load of the slot. */
    abstract static class Failure {
        private final UnionAdSlot slot;
        private final String source;
        private final AdLoadContext loader;
        private final boolean isBuff;
        private final ErrorListener listener;

        Failure(UnionAdSlot slot, String source, AdLoadContext loader, boolean isBuff, ErrorListener listener) {
            this.slot = slot;
            this.source = source;
            this.loader = loader;
            this.isBuff = isBuff;
            this.listener = listener;
        }

        /**
         * Public, so a subclass that also implements a network listener with onError(int, String)
         * gets it implemented here.
         */
        public void onError(int code, String message) {
            failed(slot, source, loader, isBuff, code, message, listener);
        }
    }

    static void splash(UnionAdSlot slot, String source, String value, Object ad, String title, String pkg, int ecpm,
                       UnionSplashAd.UnionSplashAdListener listener) {
        SplashAdImpl impl = new SplashAdImpl(ad, source);
        // Record, fill report, then delivery: the listener always receives an ad whose fill is
        // already reported.
        impl.setAdInfo(info(slot, source, value, title, pkg, ecpm));
        filled(impl.getAdInfo());
        if (listener != null) {
            listener.onLoad(impl);
        }
    }

    static void banner(UnionAdSlot slot, String source, String value, Object ad, String title, String pkg, int ecpm,
                       UnionBannerAd.UnionBannerAdListener listener) {
        BannerAdImpl impl = new BannerAdImpl(ad, info(slot, source, value, title, pkg, ecpm));
        filled(impl.getAdInfo());
        if (listener != null) {
            listener.onLoad(impl);
        }
    }

    static void reward(UnionAdSlot slot, String source, String value, Object ad, String title, String pkg, int ecpm,
                       UnionRewardVideoAd.UnionRewardVideoAdListener listener) {
        RewardVideoAdImpl impl = new RewardVideoAdImpl(ad, source);
        impl.setAdInfo(info(slot, source, value, title, pkg, ecpm));
        filled(impl.getAdInfo());
        if (listener != null) {
            listener.onLoad(impl);
        }
    }

    static void fullScreen(UnionAdSlot slot, String source, String value, Object ad, String title, String pkg, int ecpm,
                           UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener) {
        FullScreenVideoAdImpl impl = new FullScreenVideoAdImpl(ad, source);
        impl.setAdInfo(info(slot, source, value, title, pkg, ecpm));
        filled(impl.getAdInfo());
        if (listener != null) {
            listener.onLoad(impl);
        }
    }

    /**
     * Returns null for any other type and for null. loss() takes a null record as an online
     * winner.
     */
    static AdInfo infoOf(Object ad) {
        if (ad instanceof UnionRewardVideoAd) {
            return ((UnionRewardVideoAd) ad).getAdInfo();
        } else if (ad instanceof UnionFullScreenVideoAd) {
            return ((UnionFullScreenVideoAd) ad).getAdInfo();
        } else if (ad instanceof UnionInteractionAd) {
            return ((UnionInteractionAd) ad).getAdInfo();
        } else if (ad instanceof UnionSplashAd) {
            return ((UnionSplashAd) ad).getAdInfo();
        } else if (ad instanceof UnionBannerAd) {
            return ((UnionBannerAd) ad).getAdInfo();
        } else if (ad instanceof UnionFeedAd) {
            return ((UnionFeedAd) ad).getAdInfo();
        } else if (ad instanceof UnionDrawVideoAd) {
            return ((UnionDrawVideoAd) ad).getAdInfo();
        }
        return null;
    }

    /** An ad's cpm (yuan) in fen; 0 without one. */
    static int fen(AdInfo info) {
        try {
            // Math.round rather than a cast, because 12.34 * 100 is 1233.9999..., which a cast
            // would cut to 1233. A null info, a null cpm or an unparsable cpm throws into the
            // catch and gives 0.
            return (int) Math.round(Double.parseDouble(info.getCpm()) * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Tells the winning ad's network it won, at its own price, and reports the win. */
    static void win(String tag, long slotId, Object winObj, Object loseObj, Notice notice) {
        // Any failure, including a winObj that is not a BaseAdImpl, is reported as a third-bidding
        // error and never thrown to the caller.
        try {
            AdInfo winInfo = infoOf(winObj);
            if (notice != null) {
                // The winner is told its own price in fen, with reason 0 and this network's tag as
                // the winner.
                notice.send(((BaseAdImpl) winObj).getSdkAd(), fen(winInfo), 0, tag);
            }
            AdEventReporter.reportBiddingCompare(tag, slotId, winInfo, loseObj, "third_bidding_win");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError(tag, slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Tells the losing ad's network it lost, with the winner's price and network ("online" when the
     * winner is not a cached ad), and reports the loss.
     */
    static void loss(String tag, long slotId, Object winObj, Object loseObj, int reason, Notice notice) {
        try {
            AdInfo winInfo = infoOf(winObj);
            if (notice != null) {
                // The loser is told the winner's price in fen, or 0 when the winner has no record.
                notice.send(((BaseAdImpl) loseObj).getSdkAd(), winInfo != null ? fen(winInfo) : 0, reason,
                        winInfo != null ? winInfo.getSource() : "online");
            }
            AdEventReporter.reportBiddingCompare(tag, slotId, winInfo, loseObj, "third_bidding_loss");
        } catch (Exception e) {
            AdEventReporter.reportThirdBiddingError(tag, slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }
}
