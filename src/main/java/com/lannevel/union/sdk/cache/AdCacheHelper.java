/*
 * Checks and prunes the static ad caches held in UnionAdManagerImpl and BannerPreloader, reports
 * expired entries through AdEventReporter, and flags which bidding results stay cached. Each cache
 * maps a slot id to a list of loaded ads. Most checks take the list for one slot, walk it from the
 * end, keep entries whose isValid() is true and remove the rest after reporting them, so a check
 * is also a cleanup with side effects. The reward video checks cover several pools whose slot ids
 * come from the ADX manager (highest, other scene and bidding), and getCacheStatus and
 * getBestCachedAdInfo combine those checks into a status code or a single best ad. The methods are
 * static and keep no state besides the three flag values; everything they read or change lives in
 * those caches, the ADX manager configuration and, for canRequestHighPrice, SharedPreferences.
 */
package com.lannevel.union.sdk.cache;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.tracker.report.util.SharedPreferencesHelper;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 广告缓存处理助手
 */
public class AdCacheHelper {
    /**
     * Flag value that handleBiddingCache, handleInterBiddingCache and handleBannerBiddingCache put
     * on the AdInfo of each entry that falls within the configured bidding cache size.
     */
    public static int FLAG_CACHED = 1;
    /**
     * Flag value that handleNewBiddingCache puts on entries within its cache size.
     * handleBiddingCache reports a bid-time win for an entry that still carries this value, then
     * overwrites it with FLAG_CACHED.
     */
    public static int FLAG_PRIORITY = 2;
    /**
     * Flag value that every handle* method puts on entries at or beyond the configured cache size.
     */
    public static int FLAG_CLEARED = 0;

    /**
     * 检查是否有有效缓存，并剔除过期缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneMainCache(long slotId) {

        // Works on interactionAdCache. Returns true when at least one entry for slotId is still
        // valid after expired ones are reported and removed. Returns false with nothing changed
        // when the slot has no key, a null list or an empty list.
        boolean hasCache = false;
        // The map-size, key, null and empty tests are joined with && and stop at the first false
        // one, so get(slotId) is never dereferenced when the slot is absent or maps to null.
        if (UnionAdManagerImpl.interactionAdCache.size() > 0 && UnionAdManagerImpl.interactionAdCache.containsKey(slotId) && UnionAdManagerImpl.interactionAdCache.get(slotId) != null && UnionAdManagerImpl.interactionAdCache.get(slotId).size() > 0) {
            for (int i = UnionAdManagerImpl.interactionAdCache.get(slotId).size() - 1; i >= 0; i--) {
                // hasCache does not end the loop. The walk continues so that every expired entry
                // is removed even after a valid one is found. Example: [valid, expired, valid]
                // visits index 2 (kept), 1 (removed) and 0 (kept), leaving two entries and
                // returning true.
                if (UnionAdManagerImpl.interactionAdCache.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.interactionAdCache.get(slotId).get(i));
                    // The report comes first because the entry is read from the list by index and
                    // is gone once remove(i) runs.
                    UnionAdManagerImpl.interactionAdCache.get(slotId).remove(i);
                }
            }
        }
        // Every entry left in the list passed isValid() during this walk.
        return hasCache;
    }

    /**
     * 检查是否有banner瀑布流缓存，并剔除过期缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneSecondaryCache(long slotId) {

        // Same prune-and-report walk on BannerPreloader.waterfallCache. A slot whose entries have
        // all expired keeps its key, now mapped to an empty list, and the method returns false.
        boolean hasCache = false;
        if (BannerPreloader.waterfallCache.size() > 0 && BannerPreloader.waterfallCache.containsKey(slotId) && BannerPreloader.waterfallCache.get(slotId) != null && BannerPreloader.waterfallCache.get(slotId).size() > 0) {
            for (int i = BannerPreloader.waterfallCache.get(slotId).size() - 1; i >= 0; i--) {
                if (BannerPreloader.waterfallCache.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(BannerPreloader.waterfallCache.get(slotId).get(i));
                    BannerPreloader.waterfallCache.get(slotId).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查是否有有效缓存，并剔除过期缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneNewBiddingCache(long slotId) {

        // Same prune-and-report rule, applied to adCacheMap.
        boolean hasCache = false;
        if (UnionAdManagerImpl.adCacheMap.size() > 0 && UnionAdManagerImpl.adCacheMap.containsKey(slotId) && UnionAdManagerImpl.adCacheMap.get(slotId) != null && UnionAdManagerImpl.adCacheMap.get(slotId).size() > 0) {
            // This walks from the end so that remove(i) does not shift the indices still to be
            // visited.
            for (int i = UnionAdManagerImpl.adCacheMap.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.adCacheMap.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.adCacheMap.get(slotId).get(i));
                    UnionAdManagerImpl.adCacheMap.get(slotId).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查广告位对应的缓存，并剔除过期缓存
     * @param slot UnionAdSlot对象
     * @return boolean 是否有缓存
     */
    public static boolean pruneSlotCache(UnionAdSlot slot) {

        // Keyed by slot.getSlotId(), so slot must be non-null once the map holds entries. The id
        // is fetched again on every access rather than stored, which relies on getSlotId returning
        // the same value throughout the walk.
        boolean hasCache = false;
        if (UnionAdManagerImpl.slotAdCacheMap.size() > 0 && UnionAdManagerImpl.slotAdCacheMap.containsKey(slot.getSlotId()) && UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()) != null && UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()).size() > 0) {
            // This walks from the end so that remove(i) does not shift the indices still to be
            // visited.
            for (int i = UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()).get(i));
                    UnionAdManagerImpl.slotAdCacheMap.get(slot.getSlotId()).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查插屏竞价缓存的有效性
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneInterBiddingCache(long slotId) {

        // Same prune-and-report rule, applied to bidInteractionAdCache.
        boolean hasCache = false;

        if (UnionAdManagerImpl.bidInteractionAdCache.size() > 0 && UnionAdManagerImpl.bidInteractionAdCache.containsKey(slotId) && UnionAdManagerImpl.bidInteractionAdCache.get(slotId) != null && UnionAdManagerImpl.bidInteractionAdCache.get(slotId).size() > 0) {
            for (int i = UnionAdManagerImpl.bidInteractionAdCache.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i));
                    UnionAdManagerImpl.bidInteractionAdCache.get(slotId).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查全屏竞价缓存的有效性
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneFullscreenCache(long slotId) {

        // Checks and removes entries in bidFullScreenVideoAdCache one by one.
        // hasValidFullScreenCache works differently: it tests only index 0 of
        // fullScreenVideoAdCache and drops the whole list.
        boolean hasCache = false;

        if (UnionAdManagerImpl.bidFullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.bidFullScreenVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId) != null && UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId).size() > 0) {
            for (int i = UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId).get(i));
                    UnionAdManagerImpl.bidFullScreenVideoAdCache.get(slotId).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查是否有banner bidding的缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean pruneExtraCache(long slotId) {

        // Prunes BannerPreloader.biddingCache, the same map whose entries handleBannerBiddingCache
        // flags.
        boolean hasCache = false;
        if (BannerPreloader.biddingCache.size() > 0 && BannerPreloader.biddingCache.containsKey(slotId) && BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
            for (int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; i--) {
                if (BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                    hasCache = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(BannerPreloader.biddingCache.get(slotId).get(i));
                    BannerPreloader.biddingCache.get(slotId).remove(i);
                }
            }
        }
        return hasCache;
    }

    /**
     * 检查是否有竞价广告的缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean hasValidBiddingCache(long slotId) {
        // True if either of the two pools under slotId holds a valid entry. Expired entries in
        // both pools are reported and removed.
        boolean hasValid = false;
        //1.bidding缓存
        if (UnionAdManagerImpl.rewardVideoAdCacheMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdCacheMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() > 0) {
            for (int i = UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i));
                    UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).remove(i);
                }
            }
        }
        //2.定时bidding缓存
        if (UnionAdManagerImpl.newBiddingCache.size() > 0 && UnionAdManagerImpl.newBiddingCache.containsKey(slotId) && UnionAdManagerImpl.newBiddingCache.get(slotId) != null && UnionAdManagerImpl.newBiddingCache.get(slotId).size() > 0) {
            // This second pool is scanned even when the first pool already set hasValid, so every
            // call prunes both pools. The two results are OR-ed through the shared flag.
            for (int i = UnionAdManagerImpl.newBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.newBiddingCache.get(slotId).get(i));
                    UnionAdManagerImpl.newBiddingCache.get(slotId).remove(i);
                }
            }
        }
        return hasValid;
    }

    /**
     * 检查是否有各个场景的缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean hasAnyCache(long slotId) {
        // Tests presence only. A list with at least one entry counts whether or not its ads are
        // still valid, and nothing is removed. Pools are checked in this order: slotId in
        // rewardVideoAdMap, the highest id in rewardVideoAdCache, then the other-scene id and the
        // bidding id in rewardVideoAdMap. The first non-empty pool returns true.
        try {
            // The three ids are fetched before any test, so an exception from these lookups goes
            // straight to the catch and the method reports no cache.
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();

            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
                return true;
            }
            //2.高价瀑布流
            if (UnionAdManagerImpl.rewardVideoAdCache.containsKey(highestSlotId) && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() > 0) {
                return true;
            }

            //3.其他场景瀑布流
            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(otherAdSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).size() > 0) {
                return true;
            }
            //4.竞价瀑布流
            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(biddingSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).size() > 0) {
                return true;
            }
        } catch (Exception e) {}
        // Reached when no pool holds entries or when an exception was swallowed above.
        return false;
    }

    /**
     * 判断找到的场景缓存是否已全部失效
     * @param slotId slotId
     * @return boolean 是否全部失效
     */
    public static boolean isAllCacheInvalid(long slotId) {
        // Only the first non-empty pool, taken in the same order as hasAnyCache, decides the
        // answer. It returns false as soon as that pool holds one valid entry, and true if all of
        // its entries are invalid; later pools are not looked at. Example: an empty slot pool and
        // a highest pool of two expired ads give true even if the other-scene pool holds a valid
        // ad. Entries are only read here, never removed or reported.
        try {
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
                // Walk order does not matter here because nothing is removed; any valid entry
                // returns false at once.
                for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() - 1; i >= 0; i--) {
                    if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i).isValid()) {
                        return false;
                    }
                }
                return true;
            }
            //2.高价瀑布流
            if (UnionAdManagerImpl.rewardVideoAdCache.containsKey(highestSlotId) && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).get(i).isValid()) {
                        return false;
                    }
                }
                return true;
            }

            //3.其他场景瀑布流
            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(otherAdSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).get(i).isValid()) {
                        return false;
                    }
                }
                return true;
            }
            //4.竞价瀑布流
            if (UnionAdManagerImpl.rewardVideoAdMap.containsKey(biddingSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).size() - 1; i >= 0; i--) {
                    if (UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).get(i).isValid()) {
                        return false;
                    }
                }
                return true;
            }
        } catch (Exception e) {}
        // Also returned when no pool has entries, so false means either some valid cache or no
        // cache at all. getCacheStatus pairs this method with hasAnyCache to tell the two apart.
        return false;
    }

    /**
     * 清除异常缓存
     * @param slot UnionAdSlot对象
     */
    public static void pruneInvalidCaches(UnionAdSlot slot) {
        // Removes and reports expired entries from five pools and returns nothing. The first three
        // pools use the bidding, other-scene and highest ids from the ADX manager; the last two
        // are keyed by slot.getSlotId(). All steps share one try, so an exception in an earlier
        // step skips the later ones and is only logged.
        try {
            //1.竞价瀑布流池子
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(biddingSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).size() - 1; i >= 0; i--) {
                    // Validity here only selects what to remove. Valid entries are left in place,
                    // and nothing records whether any exist.
                    if (!UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).get(i).isValid()) {
                        //加入缓存过期上报
                        AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).get(i));
                        UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).remove(i);
                    }
                }
            }
            //2.其他场景瀑布流
            long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(otherAdSlotId) && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).size() - 1; i >= 0; i--) {
                    if (!UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).get(i).isValid()) {
                        //加入缓存过期上报
                        AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).get(i));
                        UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).remove(i);
                    }
                }
            }
            //3.高价瀑布流
            long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
            if (UnionAdManagerImpl.rewardVideoAdCache.size() > 0 && UnionAdManagerImpl.rewardVideoAdCache.containsKey(highestSlotId) && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() > 0) {
                for (int i = UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() - 1; i >= 0; i--) {
                    if (!UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).get(i).isValid()) {
                        //加入缓存过期上报
                        AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).get(i));
                        UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).remove(i);
                    }
                }
            }
            //4.bidding缓存池子
            if (UnionAdManagerImpl.rewardVideoAdCacheMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdCacheMap.containsKey(slot.getSlotId()) && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()).size() > 0) {
                // From here the pools are keyed by the caller's slot. A null slot throws once a
                // map holds entries; the exception is logged, and the three earlier pools stay
                // pruned.
                for (int i = UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (!UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()).get(i).isValid()) {
                        //加入缓存过期上报
                        AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()).get(i));
                        UnionAdManagerImpl.rewardVideoAdCacheMap.get(slot.getSlotId()).remove(i);
                    }
                }
            }
            //5.定时bidding缓存池子
            if (UnionAdManagerImpl.newBiddingCache.size() > 0 && UnionAdManagerImpl.newBiddingCache.containsKey(slot.getSlotId()) && UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()) != null && UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()).size() > 0) {
                for (int i = UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()).size() - 1; i >= 0; i--) {
                    if (!UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()).get(i).isValid()) {
                        //加入缓存过期上报
                        AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()).get(i));
                        UnionAdManagerImpl.newBiddingCache.get(slot.getSlotId()).remove(i);
                    }
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "checkIsReady error:" + e.getMessage());
        }
    }

    /**
     * 检查该广告位是否有有效缓存
     * @param slotId slotId
     * @return boolean 是否有缓存
     */
    public static boolean hasValidCache(long slotId) {
        // Prunes the rewardVideoAdMap pool for slotId the way the prune* methods do. It also
        // reports a show timeout when none of the pool's entries were still valid.
        boolean hasValid = false;
        if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
            //首条缓存用于展示超时上报
            UnionRewardVideoAd firstAd = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0);
            // firstAd is taken before this loop because the loop can remove index 0, and reading
            // it afterwards would fail on an emptied list. Example: [expired, expired] loses both
            // entries, hasValid stays false, and the show-timeout report receives the former head.
            for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i));
                    UnionAdManagerImpl.rewardVideoAdMap.get(slotId).remove(i);
                }
            }
            // Reached only when the list had at least one entry on the way in, so a pool that was
            // already empty sends no show-timeout report.
            if (!hasValid) {
                //加入展示超时上报
                AdEventReporter.reportShowTimeout(firstAd);
            }
        }
        // When true, every entry still in the pool passed isValid() during the walk.
        return hasValid;
    }

    /**
     * 检查是否有竞价瀑布流的缓存
     * @return boolean 是否有缓存
     */
    public static boolean hasValidBiddingSlotCache() {
        // Same prune, show-timeout and result rules as hasValidCache, applied to the
        // rewardVideoAdMap pool whose id comes from getBiddingSlotId().
        boolean hasValid = false;
        long slotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        // A negative id returns false before any cache is touched, so nothing is pruned or
        // reported in that case.
        if (slotId < 0) return false;
        if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
            //首条缓存用于展示超时上报
            UnionRewardVideoAd firstAd = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0);
            for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i));
                    UnionAdManagerImpl.rewardVideoAdMap.get(slotId).remove(i);
                }
            }
            if (!hasValid) {
                //加入展示超时上报
                AdEventReporter.reportShowTimeout(firstAd);
            }
        }
        // The debug line is written only on a positive result.
        if (hasValid)
            BLogger.d("UAD_LOG", "竞价瀑布流存在缓存激励视频");
        return hasValid;
    }

    /**
     * 检查高价瀑布流中是否有缓存
     * @return boolean 是否有缓存
     */
    public static boolean hasValidHighestCache() {
        // Same rules as hasValidBiddingSlotCache, applied to rewardVideoAdCache under
        // getHighestSlotId(). getBestCachedAdInfo relies on this method leaving only valid
        // entries, so it can take index 0 directly.
        boolean hasValid = false;
        long slotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
        if (slotId < 0) return false;
        if (UnionAdManagerImpl.rewardVideoAdCache.size() > 0 && UnionAdManagerImpl.rewardVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdCache.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(slotId).size() > 0) {
            //首条缓存用于展示超时上报
            UnionRewardVideoAd firstAd = UnionAdManagerImpl.rewardVideoAdCache.get(slotId).get(0);
            for (int i = UnionAdManagerImpl.rewardVideoAdCache.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.rewardVideoAdCache.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdCache.get(slotId).get(i));
                    UnionAdManagerImpl.rewardVideoAdCache.get(slotId).remove(i);
                }
            }
            if (!hasValid) {
                //加入展示超时上报
                AdEventReporter.reportShowTimeout(firstAd);
            }
        }
        if (hasValid)
            BLogger.d("UAD_LOG", "高价瀑布流存在缓存激励视频");
        return hasValid;
    }

    /**
     * Same prune, show-timeout and return rules as hasValidBiddingSlotCache, applied to the
     * rewardVideoAdMap pool under getOtherAdSlotId(). A negative id returns false and leaves the
     * pool untouched.
     */
    public static boolean hasValidOtherSceneCache() {
        boolean hasValid = false;
        long slotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
        if (slotId < 0) return false;
        if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
            //首条缓存用于展示超时上报
            UnionRewardVideoAd firstAd = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0);
            for (int i = UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() - 1; i >= 0; i--) {
                if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(i));
                    UnionAdManagerImpl.rewardVideoAdMap.get(slotId).remove(i);
                }
            }
            if (!hasValid) {
                //加入展示超时上报
                AdEventReporter.reportShowTimeout(firstAd);
            }
        }
        if (hasValid)
            BLogger.d("UAD_LOG", "06场景瀑布流存在缓存激励视频");
        return hasValid;
    }

    /**
     * 检查竞价瀑布流是否有全屏的缓存
     * @return boolean 是否有缓存
     */
    public static boolean hasValidFullScreenBidding() {
        // Looks only at the first full-screen ad stored in fullScreenVideoAdCache under the
        // bidding slot id. A negative id returns false.
        long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
        if (biddingSlotId < 0) return false;

        if (UnionAdManagerImpl.fullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.fullScreenVideoAdCache.containsKey(biddingSlotId) && UnionAdManagerImpl.fullScreenVideoAdCache.get(biddingSlotId) != null && UnionAdManagerImpl.fullScreenVideoAdCache.get(biddingSlotId).size() > 0) {

            // Entries after index 0 are never tested, so the answer depends on the validity of the
            // head alone.
            boolean isValid = UnionAdManagerImpl.fullScreenVideoAdCache.get(biddingSlotId).get(0).isValid();
            if (isValid) {
                BLogger.d("UAD_LOG", "竞价瀑布流存在缓存全屏视频");
                return true;
            } else {
                //加入缓存过期上报
                AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.fullScreenVideoAdCache.get(biddingSlotId).get(0));
                // Removes the whole map entry, not just the head, so any later ads under this id
                // are dropped without a timeout report of their own. The next check finds no key
                // and returns false.
                UnionAdManagerImpl.fullScreenVideoAdCache.remove(biddingSlotId);
                return false;
            }
        }
        return false;
    }

    /**
     * 检查广告位是否有全屏的缓存
     * @param slot UnionAdSlot对象
     * @return boolean 是否有缓存
     */
    public static boolean hasValidFullScreenCache(UnionAdSlot slot) {
        // Same head-only rule as hasValidFullScreenBidding, keyed by slot.getSlotId() and without
        // a log line. slot must be non-null once the map holds entries.
        if (UnionAdManagerImpl.fullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.fullScreenVideoAdCache.containsKey(slot.getSlotId()) && UnionAdManagerImpl.fullScreenVideoAdCache.get(slot.getSlotId()) != null && UnionAdManagerImpl.fullScreenVideoAdCache.get(slot.getSlotId()).size() > 0) {
            if (UnionAdManagerImpl.fullScreenVideoAdCache.get(slot.getSlotId()).get(0).isValid()) {
                return true;
            }
            //加入缓存过期上报
            AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.fullScreenVideoAdCache.get(slot.getSlotId()).get(0));
            // Drops the entire list for the slot after reporting only its head.
            UnionAdManagerImpl.fullScreenVideoAdCache.remove(slot.getSlotId());
        }
        return false;
    }

    /**
     * 检查是否有某个广告位的缓存
     * @param unitId 广告位id
     * @return boolean 是否有缓存
     */
    public static boolean hasCachedAdSlot(String unitId) {
        // Scans every list in rewardVideoAdMap, across all slot ids, for an ad whose AdInfo unit
        // id equals unitId and whose own slot id passes wfIsBf. Validity is not checked and
        // nothing is removed.
        boolean hasBuff = false;
        try {
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0) {
                // The entry-set iterator is used only for reading; iterator.remove() is never
                // called, so the map is left unchanged.
                Iterator<Map.Entry<Long, List<UnionRewardVideoAd>>> iterator = UnionAdManagerImpl.rewardVideoAdMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<UnionRewardVideoAd>> entry = iterator.next();
                    if (entry.getValue() != null && entry.getValue().size() > 0) {
                        // The scan does not stop at the first match. hasBuff only ever changes
                        // from false to true.
                        for (int i = 0; i < entry.getValue().size(); i++) {
                            // unitId is the receiver of equals, so a null unitId throws
                            // NullPointerException at the first entry; the catch logs it and the
                            // method returns false.
                            if (unitId.equals(entry.getValue().get(i).getAdInfo().getUnitId())) {
                                if (AdTool.getAdTool().getAdxManager().wfIsBf(entry.getValue().get(i).getAdInfo().getSlotId())) {
                                    hasBuff = true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logs through android.util.Log rather than BLogger. hasBuff keeps whatever value it
            // had when the exception occurred.
            Log.e("UAD", "hasBuff error:" + e.getMessage());
        }
        if (hasBuff)
            BLogger.d("UAD_LOG", unitId + "广告位已经存在缓存");
        return hasBuff;
    }

    /**
     * 检查是否有本地适配的缓存
     * @param slot UnionAdSlot对象
     * @return boolean 是否有缓存
     */
    public static boolean hasSlotCache(UnionAdSlot slot) {
        // Presence check on feedAdCache for slot.getSlotId(). A non-empty list counts even if its
        // ads have expired, and nothing is pruned.
        if (UnionAdManagerImpl.feedAdCache.size() > 0 &&
                UnionAdManagerImpl.feedAdCache.containsKey(slot.getSlotId()) && UnionAdManagerImpl.feedAdCache.get(slot.getSlotId()) != null && UnionAdManagerImpl.feedAdCache.get(slot.getSlotId()).size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * 检查是否有bidding的缓存
     * @return boolean 是否有缓存
     */
    public static boolean hasAnyBiddingCache(long slotId) {
        // The bso list configured for the slot decides which pool counts. With no bso entries
        // (null or empty), rewardVideoAdCacheMap is checked; otherwise only newBiddingCache is.
        // Only presence is tested, so expired entries still count. Example: a bso list of two
        // items with entries only in rewardVideoAdCacheMap returns false.
        try {
            List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            if (bsoList == null || bsoList.size() == 0) {
                if (UnionAdManagerImpl.rewardVideoAdCacheMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() > 0) {
                    return true;
                }
            } else {
                if (UnionAdManagerImpl.newBiddingCache.containsKey(slotId) && UnionAdManagerImpl.newBiddingCache.get(slotId) != null && UnionAdManagerImpl.newBiddingCache.get(slotId).size() > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any exception, including one from getBsoListNew, is treated as no cache.
            return false;
        }
        return false;
    }

    /**
     * 获取缓存状态
     * @return "1" 无缓存，"2" 缓存均已失效，"3" 仅有bidding缓存且其cpm不高于均价，其余返回空字符串
     */
    public static String getCacheStatus(long slotId) {
        // The checks run in order and the first match wins, so "1" takes precedence over "2", and
        // "2" over "3". An exception anywhere falls through to the empty string.
        try {
            // Gives "1" only when the bidding pool chosen by the bso rule and all four scene pools
            // are empty, or when hasAnyCache swallowed an exception.
            if (!hasAnyBiddingCache(slotId) && !hasAnyCache(slotId)) {
                return "1";
            }
            // isCacheExpired returns false when no bidding cache exists, so status "2" is reached
            // only when a bidding cache is present and fully expired, and the scene caches are
            // also all invalid or absent.
            if (isCacheExpired(slotId) && (isAllCacheInvalid(slotId) || !hasAnyCache(slotId))) {
                return "2";
            }
            // "3" needs a bidding pool with entries and no scene pool entries, and is computed
            // only when the slot has no bso entries. The cpm is therefore read from
            // rewardVideoAdCacheMap, which hasAnyBiddingCache has just found non-empty.
            if (hasAnyBiddingCache(slotId) && !hasAnyCache(slotId)) {
                List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
                if (bsoList == null || bsoList.size() == 0) {
                    double avgCpm = AdTool.getAdTool().getAdxManager().getAvgCpm(slotId);
                    // Only the head entry's cpm string is parsed. A non-numeric string throws
                    // NumberFormatException, which the catch turns into "".
                    double biddingCpm = Double.parseDouble(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getCpm());
                    // Example: avgCpm 12.5 with a head cpm of "10" gives "3"; a head cpm of "15",
                    // or an avgCpm of 0, falls through to "". A zero or negative average never
                    // yields "3".
                    if (biddingCpm <= avgCpm && avgCpm > 0) {
                        return "3";
                    }
                }
            }
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * 计算高价缓存在下发列表中的位置
     * @param slotId slotId
     * @param soList 下发的广告源列表
     * @return 第一个cpm不高于高价缓存的位置，找不到时为列表长度
     */
    public static int getHighOffset(long slotId, List<AdSetting.Data.As.Wf.So> soList) {
        // soList.size() is read before the try, so a null soList throws to the caller. The default
        // offset equals the list length, which places the cached ad after every entry.
        int offset = soList.size();
        try {
            // The reward video pool under slotId is preferred. The full-screen pool under the same
            // id is consulted only when the reward pool has no entries.
            if (UnionAdManagerImpl.rewardVideoAdCache.size() > 0 && UnionAdManagerImpl.rewardVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdCache.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(slotId).size() > 0) {
                for (int i = 0; i < soList.size(); i++) {
                    // Compares each source cpm with the cpm of the first cached ad and stops at
                    // the first source that is not higher. Example: soList cpms "30", "20", "10"
                    // with a cached cpm of "25" give offset 1; a cached cpm of "40" gives 0; a
                    // cached cpm of "5" leaves 3.
                    if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(UnionAdManagerImpl.rewardVideoAdCache.get(slotId).get(0).getCpm())) {
                        BLogger.d("UAD_LOG", "highOffset=" + offset);
                        offset = i;
                        break;
                    }
                }
            } else if (UnionAdManagerImpl.highestFullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.highestFullScreenVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.highestFullScreenVideoAdCache.get(slotId) != null && UnionAdManagerImpl.highestFullScreenVideoAdCache.get(slotId).size() > 0) {
                for (int i = 0; i < soList.size(); i++) {
                    if (Double.parseDouble(soList.get(i).getCpm()) <= Double.parseDouble(UnionAdManagerImpl.highestFullScreenVideoAdCache.get(slotId).get(0).getCpm())) {
                        offset = i;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // A cpm string that fails to parse leaves offset at the list length, because offset is
            // only assigned immediately before the loop breaks.
            BLogger.e("UAD_LOG", "getHighOffset error:" + e.getMessage());
        }
        BLogger.d("UAD_LOG", "highOffset -->" + offset);
        return offset;
    }

    /**
     * 判断是否需要进行高价请求
     * @param cpm 当前cpm
     * @return boolean 是否需要高价请求
     */
    public static boolean canRequestHighPrice(String cpm) {
        // Returns false at once when the highest slot id is negative, before cpm is parsed or
        // anything is stored.
        long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
        if (highestSlotId < 0) return false;
        long hmpc = AdTool.getAdTool().getAdxManager().getHmpc();
        // cpm is parsed outside any try, so a non-numeric string throws NumberFormatException to
        // the caller. hmpc is a long and is widened for the comparison. Example: with hmpc 30, a
        // cpm of "30.5" marks the device and "29.9" does not.
        if (Double.parseDouble(cpm) >= hmpc) {
            // The marker is only ever written as true, so once one call meets the threshold, every
            // later call treats the device as high value, even with lower cpm values.
            SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).putBoolean("isHUser", true);
        }
        // The static isHighValueUser field is refreshed from the stored preference on every call,
        // so it also reflects a true value written by an earlier call or an earlier run of the
        // app.
        UnionAdManagerImpl.isHighValueUser = SharedPreferencesHelper.getInstance(AdTool.getAdTool().getContext()).getBoolean("isHUser", false);
        BLogger.d("UAD_FIVE", "该设备是否是高价值设置 isHUser -->" + UnionAdManagerImpl.isHighValueUser);
        if (!UnionAdManagerImpl.isHighValueUser) return false;
        // The request is refused only when a highest pool holds more than one ad; a single cached
        // ad still allows another high-price request. The reward pool and the full-screen pool
        // under the highest id are each checked on their own.
        if (UnionAdManagerImpl.rewardVideoAdCache.containsKey(highestSlotId) && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId) != null && UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).size() > 1) {
            BLogger.d("UAD_FIVE", "高价瀑布流缓存size>1,不再进行高价请求");
            return false;
        }
        if (UnionAdManagerImpl.highestFullScreenVideoAdCache.containsKey(highestSlotId) && UnionAdManagerImpl.highestFullScreenVideoAdCache.get(highestSlotId) != null && UnionAdManagerImpl.highestFullScreenVideoAdCache.get(highestSlotId).size() > 1) {
            BLogger.d("UAD_FIVE", "高价瀑布流缓存size>1,不再进行高价请求");
            return false;
        }
        // Reached for a high-value device when neither highest pool holds more than one ad.
        return true;
    }

    /**
     * 检查bidding缓存是否全部过期
     */
    public static boolean isCacheExpired(long slotId) {
        // Picks one pool with the same bso rule as hasAnyBiddingCache, then returns true only when
        // that pool has entries and none of them is valid. Nothing is removed or reported. An
        // absent or empty pool, or any exception, gives false, so false does not imply that a
        // valid cache exists.
        try {
            List<AdSetting.Data.As.Wf.Bso> bsoList = AdTool.getAdTool().getAdxManager().getBsoListNew(slotId);
            if (bsoList == null || bsoList.size() == 0) {
                if (UnionAdManagerImpl.rewardVideoAdCacheMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() > 0) {
                    boolean isExpired = true;
                    // The loop has no early exit; one valid entry anywhere makes the result false.
                    for (int i = UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() - 1; i >= 0; i--) {
                        if (UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).isValid()) {
                            isExpired = false;
                        }
                    }
                    return isExpired;
                }
            } else {
                if (UnionAdManagerImpl.newBiddingCache.containsKey(slotId) && UnionAdManagerImpl.newBiddingCache.get(slotId) != null && UnionAdManagerImpl.newBiddingCache.get(slotId).size() > 0) {
                    boolean isExpired = true;
                    for (int i = UnionAdManagerImpl.newBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                        if (UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).isValid()) {
                            isExpired = false;
                        }
                    }
                    return isExpired;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * 竞价缓存标记
     * @param slotId 主slot
     */
    public static void handleBiddingCache(long slotId) {
        // Flags entries in rewardVideoAdCacheMap for slotId by position: the first
        // biddingCacheSize become FLAG_CACHED and the rest FLAG_CLEARED, so list order decides
        // which ads are kept. Example: a size of 2 with four cached ads leaves indices 0 and 1
        // cached and indices 2 and 3 cleared.
        try {
            int biddingCacheSize = AdTool.getAdTool().getAdxManager().getBiddingCacheSize();
            // The debug line reads the list size before the size check, so a slot with no list
            // throws NullPointerException here; the catch logs it and no flag changes.
            BLogger.d("UAD_BIDDING_CACHE_LOG", "处理bidding缓存，服务器配置bidding缓存大小=" + biddingCacheSize
                    + " 实际bidding缓存大小=" + UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size());
            // A size of zero or less returns without touching any flag, so flags set by an earlier
            // call are kept.
            if (biddingCacheSize <= 0) return;
            for (int i = 0; i < UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size(); i++) {
                if (i < biddingCacheSize) {
                    // This test must come before the setFlag call below, because the win report
                    // depends on the entry still carrying FLAG_PRIORITY, which that call
                    // overwrites.
                    if (UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getFlag() == FLAG_PRIORITY) {
                        AdEventReporter.reportBidTimeWin(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo());
                    }
                    //标记优先缓存内容
                    UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().setFlag(FLAG_CACHED);
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "标记缓存位置pos=" + i + " cpm=" + UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getCpm()
                            + " unitId=" + UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getUnitId());
                } else {
                    //清除不需要进行缓存的内容
                    UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().setFlag(FLAG_CLEARED);
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "handleBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * 定时竞价缓存处理
     * @param slotId 主slot
     */
    public static void handleNewBiddingCache(long slotId) {
        // Same positional marking on newBiddingCache with getNewBiddingCacheSize(), except that
        // kept entries get FLAG_PRIORITY and no win is reported. The same missing-list and
        // non-positive-size rules as handleBiddingCache apply.
        try {
            int biddingCacheSize = AdTool.getAdTool().getAdxManager().getNewBiddingCacheSize();
            BLogger.d("UAD_BIDDING_CACHE_LOG", "处理定时bidding缓存，服务器配置bidding缓存大小=" + biddingCacheSize
                    + " 实际定时bidding缓存大小=" + UnionAdManagerImpl.newBiddingCache.get(slotId).size());
            if (biddingCacheSize <= 0) return;
            for (int i = 0; i < UnionAdManagerImpl.newBiddingCache.get(slotId).size(); i++) {
                if (i < biddingCacheSize) {
                    //标记优先缓存内容
                    UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_PRIORITY);
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "标记缓存位置pos=" + i + " cpm=" + UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).getAdInfo().getCpm()
                            + " unitId=" + UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).getAdInfo().getUnitId());
                } else {
                    //清除不需要进行缓存的内容
                    UnionAdManagerImpl.newBiddingCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_CLEARED);
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "handleNewBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * 插屏竞价缓存处理
     * @param slotId 主slot
     */
    public static void handleInterBiddingCache(long slotId) {
        // Positional marking on bidInteractionAdCache with getInterBiddingCacheSize(): the first
        // biddingCacheSize entries become FLAG_CACHED and the rest FLAG_CLEARED.
        try {
            int biddingCacheSize = AdTool.getAdTool().getAdxManager().getInterBiddingCacheSize();
            // sizeNow is read once; a missing list throws here, before the size check, and the
            // catch handles it. A fixed loop bound is enough because the loop only changes flags
            // and never the list length.
            int sizeNow = UnionAdManagerImpl.bidInteractionAdCache.get(slotId).size();
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne 处理bidding缓存，服务器配置bidding缓存大小=" + biddingCacheSize
                    + " 实际插屏bidding缓存大小：" + sizeNow);
            if (biddingCacheSize <= 0) return;
            for (int i = 0; i < sizeNow; i++) {
                if (i < biddingCacheSize) {
                    //标记优先缓存内容
                    UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_CACHED);
                    // The logged flag is read after setFlag, so it shows the new value.
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne：标记插屏bidding缓存位置pos:"
                            + i + " cpm:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getCpm()
                            + " source:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getSource()
                            + " unitId:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getUnitId()
                            + " Wf_switch:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getWfSwitch()
                            + " flag:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getFlag());
                } else {
                    //清除不需要进行缓存的内容
                    UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_CLEARED);
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheOne：非标记插屏bidding缓存位置pos:"
                            + i + " cpm:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getCpm()
                            + " source:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getSource()
                            + " unitId:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getUnitId()
                            + " Wf_switch:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getWfSwitch()
                            + " flag:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(i).getAdInfo().getFlag());
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_CP_LOG", "handleInterBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * banner竞价缓存标记处理
     * @param slotId 主slot
     */
    public static void handleBannerBiddingCache(long slotId) {
        // Same positional marking on BannerPreloader.biddingCache with
        // getBannerBiddingCacheSize(). Each kept and each cleared entry is logged with its new
        // flag.
        try {
            int biddingCacheSize = AdTool.getAdTool().getAdxManager().getBannerBiddingCacheSize();
            int sizeNow = BannerPreloader.biddingCache.get(slotId).size();
            BLogger.d("UAD_BANNER_LOG", "处理banner bidding缓存，服务器配置banner bidding缓存大小=" + biddingCacheSize
                    + " 实际Banner bidding缓存大小：" + sizeNow);
            if (biddingCacheSize <= 0) return;
            for (int i = 0; i < sizeNow; i++) {
                if (i < biddingCacheSize) {
                    //标记优先缓存内容
                    BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_CACHED);
                    BLogger.d("UAD_BANNER_LOG", "标记banner bidding缓存位置pos:"
                            + i + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getCpm()
                            + " source:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getSource()
                            + " unitId:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getUnitId()
                            + " Wf_switch:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getWfSwitch()
                            + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getFlag());
                } else {
                    //清除不需要进行缓存的内容
                    BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().setFlag(FLAG_CLEARED);
                    BLogger.d("UAD_BANNER_LOG", "非标记banner bidding缓存位置pos:"
                            + i + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getCpm()
                            + " source:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getSource()
                            + " unitId:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getUnitId()
                            + " Wf_switch:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getWfSwitch()
                            + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getFlag());
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BANNER_LOG", "handleBannerBiddingCache error:" + e.getMessage());
        }
    }

    /**
     * 检查是否有VIVO多阶目标价缓存
     * @return boolean 是否有缓存
     */
    public static boolean hasValidVivoCache() {
        // Prunes UnionAdManagerImpl.rewardVideoAdList, a single list that is not keyed by slot,
        // with the same removal, show-timeout and return rules as hasValidCache. The other-scene
        // slot id only gates the check: a negative id returns false and the list is not pruned.
        boolean hasValid = false;
        long slotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
        if (slotId < 0) return false;
        if (UnionAdManagerImpl.rewardVideoAdList.size() > 0 ) {
            //首条缓存用于展示超时上报
            UnionRewardVideoAd firstAd = UnionAdManagerImpl.rewardVideoAdList.get(0);
            // firstAd was taken before this loop for the same reason as in hasValidCache: pruning
            // can remove index 0.
            for (int i =  UnionAdManagerImpl.rewardVideoAdList.size() - 1; i >= 0; i--) {
                if ( UnionAdManagerImpl.rewardVideoAdList.get(i).isValid()) {
                    hasValid = true;
                } else {
                    //加入缓存过期上报
                    AdEventReporter.reportCacheTimeout(UnionAdManagerImpl.rewardVideoAdList.get(i));
                    UnionAdManagerImpl.rewardVideoAdList.remove(i);
                }
            }
            if (!hasValid) {
                //加入展示超时上报
                AdEventReporter.reportShowTimeout(firstAd);
            }
        }
        if (hasValid)
            BLogger.d("UAD_LOG", "vivo多阶目标价瀑布流缓存");

        return hasValid;
    }

    /**
     * 获取当前缓存队列中cpm最高的广告
     * @return 高价的广告数据
     */
    public static AdInfo getBestCachedAdInfo(long slotId) {

        // Gathers the head ad of up to six pools and returns the AdInfo of the ad that
        // ComparatorSort places first. Returns null when no pool has entries or when an exception
        // occurs.
        List<UnionRewardVideoAd> list = new ArrayList<>();
        try {
            // The slot's own pool is added without a validity check, and so are the two bidding
            // pools further down, so an expired head can still be chosen.
            if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
                list.add(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0));
            }

            // These three pools go through their hasValid* checks. The checks prune expired
            // entries and may send cache-timeout and show-timeout reports as a side effect of this
            // lookup. After a true result every remaining entry is valid, so index 0 is valid.
            if (AdCacheHelper.hasValidHighestCache()) {
                long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                list.add(UnionAdManagerImpl.rewardVideoAdCache.get(highestSlotId).get(0));
            }


            if (AdCacheHelper.hasValidBiddingSlotCache()) {
                long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                list.add(UnionAdManagerImpl.rewardVideoAdMap.get(biddingSlotId).get(0));
            }

            if (AdCacheHelper.hasValidOtherSceneCache()) {
                long otherAdSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                list.add(UnionAdManagerImpl.rewardVideoAdMap.get(otherAdSlotId).get(0));
            }

            // Both bidding pools keyed by slotId can contribute a head; the sort decides between
            // them and the scene heads.
            if (UnionAdManagerImpl.newBiddingCache.size() > 0 && UnionAdManagerImpl.newBiddingCache.get(slotId) != null && UnionAdManagerImpl.newBiddingCache.get(slotId).size() > 0) {
                list.add(UnionAdManagerImpl.newBiddingCache.get(slotId).get(0));
            }

            if (UnionAdManagerImpl.rewardVideoAdCacheMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).size() > 0) {
                list.add(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0));
            }

            if (list.size() > 0) {
                // Only the order of this new list changes; the cache lists themselves are not
                // reordered.
                Collections.sort(list, new ComparatorSort());
                BLogger.d("UAD_LOG", list.get(0).getAdInfo().getSlotId() + " 场景cpm最高缓存信息 source=" + list.get(0).getAdInfo().getSource() + " cpm=" + list.get(0).getAdInfo().getCpm() + " unitId=" + list.get(0).getAdInfo().getUnitId());
                return list.get(0).getAdInfo();
            }
        } catch (Exception e) {

        }
        // Also returned after any exception, because the catch is empty.
        return null;
    }
}
