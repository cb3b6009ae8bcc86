/*
 * Keeps the mediation's shared ad caches as static thread-safe maps and Vectors keyed by slot id,
 * and schedules the preloads that refill them. Reward and interstitial preloads build a LayerChain
 * that takes one waterfall layer at a time, writes that layer's position and cpm onto the slot,
 * and sends it through AdLoader. An error moves the chain to the next layer, and the first success
 * is added to the slot's cache. Draw preloads hand their layers to a DrawWaterfall instead.
 * Delayed reward preloads are posted on a Handler bound to the main Looper.
 */
package com.lannevel.union.sdk.cache;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.utils.ComparatorSort;
import com.lannevel.union.sdk.waterfall.DrawWaterfall;
import com.mbridge.msdk.mbbid.out.BidResponsed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The one store of the mediation's caches (every pool keyed by slot id), and the preloads that
 * refill them after an ad was shown.
 */
public class UnionAdManagerImpl {
    /** Reward waterfall caches per slot, best first. */
    public static final Map<Long, List<UnionRewardVideoAd>> rewardVideoAdMap = new ConcurrentHashMap<>();
    /** High-price reward waterfall, keyed by the highest slot id. */
    public static final Map<Long, List<UnionRewardVideoAd>> rewardVideoAdCache = new ConcurrentHashMap<>();
    /** Third-party bidding results per main slot. */
    public static final Map<Long, List<UnionRewardVideoAd>> rewardVideoAdCacheMap = new ConcurrentHashMap<>();
    /** Timed bidding results per slot. */
    public static final Map<Long, List<UnionRewardVideoAd>> newBiddingCache = new ConcurrentHashMap<>();
    /** Multi-tier target price caches, best first. */
    public static final List<UnionRewardVideoAd> rewardVideoAdList = new Vector<>();
    public static final List<UnionFullScreenVideoAd> fullScreenVideoAdList = new Vector<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenVideoAdCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> fullScreenVideoAdCache2 = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> highestFullScreenVideoAdCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFullScreenVideoAd>> bidFullScreenVideoAdCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> interactionAdCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionInteractionAd>> bidInteractionAdCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionSplashAd>> adCacheMap = new ConcurrentHashMap<>();
    /** Draw ads preloaded per slot. */
    public static final Map<Long, List<UnionDrawVideoAd>> slotAdCacheMap = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionFeedAd>> feedAdCache = new ConcurrentHashMap<>();
    /**
     * Holds the bidding library's bid responses rather than loaded ads, one list per slot.
     */
    public static final Map<Long, List<BidResponsed>> mtgBidResultMap = new ConcurrentHashMap<>();
    /** Waterfall layers still to request, per slot. */
    public static final Map<Long, Vector<AdSetting.Data.As.Wf.So>> wfSoCache = new ConcurrentHashMap<>();
    /**
     * These queues have the same layer type as wfSoCache and are Vectors, so single calls on them
     * are synchronized.
     */
    public static final Map<Long, Vector<AdSetting.Data.As.Wf.So>> thirdPartySoCache = new ConcurrentHashMap<>();
    public static final Map<Long, Vector<AdSetting.Data.As.Wf.So>> biddingSoCache = new ConcurrentHashMap<>();
    public static final Map<Long, Vector<AdSetting.Data.As.Wf.So>> retrySoCache = new ConcurrentHashMap<>();
    /** Slots queued for the "ad_real_slot_union" report. */
    public static final Map<Long, List<UnionAdSlot>> slotAdMap = new ConcurrentHashMap<>();
    /** Consecutive impressions at or below the low cpm ceiling. */
    public static int requestSeq;
    public static boolean isHighValueUser;

    /**
     * Eager singleton: creating it builds the Handler on the main Looper, and getMainLooper
     * supplies that Looper from any thread.
     */
    private static final UnionAdManagerImpl INSTANCE = new UnionAdManagerImpl();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UnionAdManagerImpl getInstance() {
        return INSTANCE;
    }

    /**
     * After delayMs, refills each slot's reward cache: the slot's waterfall layers above what is
     * cached (WaterfallCacheUtils.fillWfCache) are loaded in turn until one fills.
     */
    public void preLoadWfVideoAd(long delayMs, List<Long> slotIds, final boolean isBuff) {
        // Posts one delayed task per slot id, so an empty list posts nothing; each task runs on
        // its own after delayMs, on the main thread.
        for (final Long slotId : slotIds) {
            mainHandler.postDelayed(() -> {
                // fillWfCache has to run first so that wfSoCache holds this slot's layers when
                // they are copied on the next line.
                WaterfallCacheUtils.fillWfCache(slotId, 1, AdTool.getAdTool().getAdxManager().getSoList(slotId));
                // The copy is a new ArrayList, so LayerChain's removals leave the shared Vector in
                // wfSoCache untouched.
                List<AdSetting.Data.As.Wf.So> layers = new ArrayList<>(wfSoCache.get(slotId));
                BLogger.d("UAD_LOG", "预加载激励视频 slotId=" + slotId + " 层数=" + layers.size());
                // A fresh slot with only the id set; isBuff reaches AdLoader as isCache, and false
                // selects the reward path.
                new LayerChain(new UnionAdSlot.Builder().setSlotId(slotId).build(), layers, isBuff, false).next();
            }, delayMs);
        }
    }

    /** Refills the slot's interstitial cache from its waterfall layers. */
    public void preloadInteractionAdWf(UnionAdSlot slot) {
        // LayerChain uses up this list from the front; the second true selects the interstitial
        // path, and the first true is passed to AdLoader as isCache.
        List<AdSetting.Data.As.Wf.So> layers = AdTool.getAdTool().getAdxManager().getSoList(slot.getSlotId());
        new LayerChain(slot, layers, true, true).next();
    }

    /** Preloads the slot's next draw ad through a DrawWaterfall into slotAdCacheMap. */
    public void preloadDrawAdWf(final UnionAdSlot slot) {
        // The last constructor argument true and the empty string given to loadNext are passed to
        // DrawWaterfall as they stand.
        final long slotId = slot.getSlotId();
        List<AdSetting.Data.As.Wf.So> layers = AdTool.getAdTool().getAdxManager().getSoList(slotId);
        new DrawWaterfall(slot, layers, new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                // A failure is only logged: nothing is cached and no retry is scheduled here.
                BLogger.d("UAD_LOG", "预加载draw广告失败 slotId=" + slotId + " " + msg);
            }

            @Override
            public void onLoad(List<UnionDrawVideoAd> ads) {
                // Every ad delivered in one onLoad is appended, in the order given, to the slot's
                // draw list.
                listOf(slotAdCacheMap, slotId).addAll(ads);
            }
        }, true).loadNext("");
    }

    /**
     * Get-or-create: returns the slot's list, first putting a new Vector in the map if none is
     * there, so callers can add to the result directly.
     */
    static <T> List<T> listOf(Map<Long, List<T>> map, long slotId) {
        List<T> list = map.get(slotId);
        if (list == null) {
            list = new Vector<>();
            map.put(slotId, list);
        }
        return list;
    }

    /** Loads the layers one after another until one fills, then caches that ad. */
    private static final class LayerChain {
        /**
         * The same slot object is reused for every layer, so each call to next() overwrites the
         * settings that the previous layer left on it.
         */
        private final UnionAdSlot slot;
        private final List<AdSetting.Data.As.Wf.So> layers;
        private final boolean isBuff;
        private final boolean interstitial;

        LayerChain(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> layers, boolean isBuff, boolean interstitial) {
            this.slot = slot;
            this.layers = layers;
            this.isBuff = isBuff;
            this.interstitial = interstitial;
        }

        /**
         * Loads the first remaining layer, and returns quietly when none are left, which ends the
         * chain. Each onError calls next() again, so layers are tried in list order until one
         * loads or the list runs out. onLoad does not call next(), so a success stops the chain.
         */
        void next() {
            if (layers.isEmpty()) {
                return;
            }
            // The layer is removed instead of read by index, so the list itself records the
            // chain's progress and each layer is tried once.
            AdSetting.Data.As.Wf.So so = layers.remove(0);
            // Each request asks for one ad under waterfall switch "1", and the layer's position
            // becomes the sort text; for example, pos 3 gives "3".
            slot.setAdCount(1);
            slot.setWf_switch("1");
            slot.setWf_sort("" + so.getPos());
            slot.setCpm(so.getCpm());
            // The layer's si, vt and id become the unit id, valid time and source tag that
            // AdLoader copies onto the slot and uses to choose a loader.
            AdTypeInfo info = new AdTypeInfo();
            info.setUnitId(so.getSi());
            info.setValid_time(so.getVt());
            info.setSource(so.getId());
            final long slotId = slot.getSlotId();
            if (interstitial) {
                // The interstitial path loads only "ssp", so a layer with any other tag fails at
                // once and the chain moves to the next layer synchronously, inside this call.
                AdLoader.loadInteractionAd(slot, info, new UnionInteractionAd.UnionInteractionAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        next();
                    }

                    @Override
                    public void onLoad(List<UnionInteractionAd> ads) {
                        // All ads from the load are added to the slot's interstitial list without
                        // sorting.
                        listOf(interactionAdCache, slotId).addAll(ads);
                    }
                }, null, isBuff);
            } else {
                // The null context means that the loaders other than "ssp" also get no
                // AdLoadContext from this path.
                AdLoader.loadAd(slot, info, new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        next();
                    }

                    @Override
                    public void onLoad(UnionRewardVideoAd ad) {
                        // The add and the sort run under the list's own monitor, the same lock
                        // Vector uses, so no other Vector call sees the list between the two
                        // steps; ComparatorSort decides the order.
                        List<UnionRewardVideoAd> list = listOf(rewardVideoAdMap, slotId);
                        synchronized (list) {
                            list.add(ad);
                            Collections.sort(list, new ComparatorSort());
                        }
                    }
                }, null, isBuff);
            }
        }
    }
}
