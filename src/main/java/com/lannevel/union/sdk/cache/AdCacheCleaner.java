/*
 * Prunes the static ad caches held in UnionAdManagerImpl and BannerPreloader. The removeUnmarked
 * methods walk a slot's list from its end. They keep only entries whose AdInfo flag matches a keep
 * flag and that report isValid, and drop the rest; the reward and interaction variants then clear
 * the slot's mtgBidResultMap entry. The remove-head methods pick a list from the served ad's
 * source type and delete its index 0, logging list contents first. Each method catches its own
 * exceptions, so a missing slot or empty list ends the call quietly or with a log, and entries
 * already removed stay removed.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.bidFullScreenVideoAdCache;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.bidInteractionAdCache;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.fullScreenVideoAdCache;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.fullScreenVideoAdCache2;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.mtgBidResultMap;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.newBiddingCache;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.rewardVideoAdCache;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.rewardVideoAdCacheMap;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.rewardVideoAdList;
import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.rewardVideoAdMap;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.report.AdEventReporter;

public class AdCacheCleaner {

    /**
     * Empties the reward and full-screen caches, passes null to uploadConfig, and reports the wifi
     * blacklist. Any exception is swallowed, so a failure part way leaves the later caches
     * uncleared. The list does not include rewardVideoAdList, bidInteractionAdCache,
     * newBiddingCache, mtgBidResultMap or the banner cache.
     */
    public static void clearAllCache() {
        try {
            Log.d("WifiReceiver", "removeAllCacheAd");
            rewardVideoAdMap.clear();
            rewardVideoAdCacheMap.clear();
            rewardVideoAdCache.clear();
            fullScreenVideoAdCache.clear();
            fullScreenVideoAdCache2.clear();
            bidFullScreenVideoAdCache.clear();
            AdTool.getAdTool().getAdxManager().uploadConfig(null);
            AdEventReporter.reportBlackWifiList();
        } catch (Exception e) {
        }
    }

    /**
     * Each bidding branch of the three remove-head reward methods below calls this. For the slot's
     * list in rewardVideoAdCacheMap it keeps entries flagged FLAG_CACHED that are still valid and
     * removes all others. Example: [A cached and valid, B unflagged, C cached but invalid] becomes
     * [A]: i=2 removes C, i=1 removes B, i=0 keeps A. An exception, such as from an entry with no
     * AdInfo, is logged and stops the pass, so earlier removals remain and mtgBidResultMap is not
     * cleared.
     */
    public static void removeUnmarkedBiddingAds(long slotId) {
        try {
            if (rewardVideoAdCacheMap.containsKey(slotId)) {
                if (rewardVideoAdCacheMap.get(slotId) != null && rewardVideoAdCacheMap.get(slotId).size() > 0) {
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding请求,cacheBiddingVideoAd.size=" + rewardVideoAdCacheMap.get(slotId).size() + "删掉没有标记的bidding广告位");
                    // Walking from the last index down means remove(i) only shifts entries already
                    // visited, so no entry is skipped.
                    for (int i = rewardVideoAdCacheMap.get(slotId).size() - 1; i >= 0; i--) {
                        if (AdCacheHelper.FLAG_CACHED == rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getFlag() && rewardVideoAdCacheMap.get(slotId).get(i).isValid()) {
                            BLogger.d("UAD_BIDDING_CACHE_LOG", "保留bidding缓存:cpm=" + rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getBidCpm() + " unitId=" + rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getUnitId());
                        } else {
                            BLogger.d("UAD_BIDDING_CACHE_LOG", "比价结束，清除bidding缓存:cpm=" + rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getBidCpm() + " unitId=" + rewardVideoAdCacheMap.get(slotId).get(i).getAdInfo().getUnitId());
                            rewardVideoAdCacheMap.get(slotId).remove(i);
                        }
                    }
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "删掉没有标记的bidding广告位后,cacheBiddingVideoAd.size=" + rewardVideoAdCacheMap.get(slotId).size());
                }
            }
            // This sits outside the size check, so the slot's bid results are cleared even when
            // its cache list is absent or empty.
            if (mtgBidResultMap.containsKey(slotId)) {
                mtgBidResultMap.get(slotId).clear();
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "removeNCacheBiddingRewardAd Exception:" + e.getMessage());
        }

    }

    /**
     * 删除瀑布流列表头部的一条广告
     */
    public static void removeTopFullScreenAd(UnionFullScreenVideoAd ad, long currentSlotId) {
        try {
            // The current slot's list is only logged, and only when the slot has one, so a
            // missing slot does not keep the ad below from being removed.
            if (fullScreenVideoAdCache.containsKey(currentSlotId)) {
                for (int i = 0; i < fullScreenVideoAdCache.get(currentSlotId).size(); i++) {
                    BLogger.e("UAD_LOG", currentSlotId + "->瀑布流列表的 cpm=" + fullScreenVideoAdCache.get(currentSlotId).get(i).getCpm());
                }
            }
            // The bidding slot's list is read only for logging; the removal below targets the
            // served ad's own slot, not currentSlotId or the bidding slot.
            long biddingId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            if (fullScreenVideoAdCache.containsKey(biddingId)) {
                if (fullScreenVideoAdCache.get(biddingId).size() > 0) {
                    for (int i = 0; i < fullScreenVideoAdCache.get(biddingId).size(); i++) {
                        BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + fullScreenVideoAdCache.get(biddingId).get(i).getCpm() + " cacheTime=" + fullScreenVideoAdCache.get(biddingId).get(i).getCacheTime());
                    }
                }
            }

            // If no list is stored for the ad's slot, Map.get yields null and the call throws; an
            // empty list throws on remove(0). Both are swallowed, so nothing is removed and the
            // caller is not told.
            fullScreenVideoAdCache.get(ad.getAdInfo().getSlotId()).remove(0);
        } catch (Exception e) {

        }

    }

    /**
     * 删除瀑布流列表头部的一条广告
     */
    public static void removeTopRewardAd(UnionRewardVideoAd ad, long currentSlotId) {
        try {
            // Source type "2" marks a bidding ad: its list is not trimmed at the head but pruned
            // to flagged, valid entries. Type "3" drops the head of the single rewardVideoAdList;
            // any other type drops the head of the bidding slot's list in rewardVideoAdMap,
            // whichever slot the ad came from.
            if ("2".equals(ad.getAdInfo().getSourceType())) {
                //bidding源
                if (rewardVideoAdCacheMap.containsKey(currentSlotId)) {
                    for (int i = 0; i < rewardVideoAdCacheMap.get(currentSlotId).size(); i++) {
                        BLogger.e("UAD_LOG", currentSlotId + "->第三方bidding列表的 cpm=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCpm()
                                + " cacheTime=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCacheTime());
                    }
                }

                removeUnmarkedBiddingAds(currentSlotId);
            } else {
                if ("3".equals(ad.getAdInfo().getSourceType())) {
                    // remove(0) on an empty list throws and is swallowed, so nothing happens then.
                    rewardVideoAdList.remove(0);
                } else {
                    long biddingId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    // Unlike removeFirstRewardAd, there is no containsKey check: a missing bidding
                    // slot throws here, the catch swallows it, and nothing is removed.
                    for (int i = 0; i < rewardVideoAdMap.get(biddingId).size(); i++) {
                        BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + rewardVideoAdMap.get(biddingId).get(i).getCpm() + " cacheTime=" + rewardVideoAdMap.get(biddingId).get(i).getCacheTime());
                    }
                    rewardVideoAdMap.get(biddingId).remove(0);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 删除高价列表头部的一条广告
     */
    public static void removeTopRewardAdInSlot(UnionRewardVideoAd ad, long currentSlotId, long highSlotId) {
        // Same source-type dispatch as removeTopRewardAd, except that ads of other types drop the
        // head of rewardVideoAdCache under highSlotId; currentSlotId is used only on the bidding
        // path.
        try {
            if ("2".equals(ad.getAdInfo().getSourceType())) {
                //bidding源
                if (rewardVideoAdCacheMap.containsKey(currentSlotId)) {
                    for (int i = 0; i < rewardVideoAdCacheMap.get(currentSlotId).size(); i++) {
                        BLogger.e("UAD_LOG", currentSlotId + "->第三方bidding列表的 cpm=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCpm()
                                + " cacheTime=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCacheTime());
                    }
                }

                removeUnmarkedBiddingAds(currentSlotId);
            } else {
                if ("3".equals(ad.getAdInfo().getSourceType())) {
                    rewardVideoAdList.remove(0);
                } else {
                    // Both checks make a missing or empty high-price list a no-op rather than an
                    // exception.
                    if (rewardVideoAdCache.containsKey(highSlotId)) {
                        if (rewardVideoAdCache.get(highSlotId).size() > 0) {
                            for (int i = 0; i < rewardVideoAdCache.get(highSlotId).size(); i++) {
                                BLogger.e("UAD_LOG", "高价列表排序后列表的 cpm=" + rewardVideoAdCache.get(highSlotId).get(i).getCpm()
                                        + " cacheTime=" + rewardVideoAdCache.get(highSlotId).get(i).getCacheTime());
                            }
                            rewardVideoAdCache.get(highSlotId).remove(0);
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Applies the keep rule of removeUnmarkedBiddingAds (FLAG_CACHED and isValid, scanning from
     * the end) to bidInteractionAdCache, then clears the slot's mtgBidResultMap entry. A failure
     * mid-pass is logged and skips that clear.
     */
    public static void removeUnmarkedInteractionAds(long slotId) {
        try {
            if (bidInteractionAdCache.containsKey(slotId)) {
                if (bidInteractionAdCache.get(slotId) != null && bidInteractionAdCache.get(slotId).size() > 0) {
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree bid size：" + bidInteractionAdCache.get(slotId).size());
                    for (int i = bidInteractionAdCache.get(slotId).size() - 1; i >= 0; i--) {
                        if (AdCacheHelper.FLAG_CACHED == bidInteractionAdCache.get(slotId).get(i).getAdInfo().getFlag() && bidInteractionAdCache.get(slotId).get(i).isValid()) {
                            BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 保留前N标记source：" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getSource()
                                    + " cpm:" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getBidCpm() + " flag:" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getFlag()
                                    + " unitID:" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getUnitId() + " isValid:" + bidInteractionAdCache.get(slotId).get(i).isValid());
                        } else {
                            BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 删除非标记source：" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getSource()
                                    + " cpm:" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getBidCpm()
                                    + " unitID:" + bidInteractionAdCache.get(slotId).get(i).getAdInfo().getUnitId() + " isValid:" + bidInteractionAdCache.get(slotId).get(i).isValid());
                            bidInteractionAdCache.get(slotId).remove(i);
                        }
                    }
                    BLogger.d("UAD_CP_LOG", "InteractionAdCacheThree 删掉未标记bidding广告位后,bid size=" + bidInteractionAdCache.get(slotId).size());
                }
            }
            if (mtgBidResultMap.containsKey(slotId)) {
                mtgBidResultMap.get(slotId).clear();
            }
        } catch (Exception e) {
            BLogger.e("UAD_CP_LOG", "InteractionAdCacheThree removeNCacheBiddingRewardAd Exception:" + e.getMessage());
        }

    }

    /**
     * 删除瀑布流列表头部的一条广告
     */
    public static void removeFirstRewardAd(UnionRewardVideoAd ad, long currentSlotId) {
        // Matches removeTopRewardAd on the bidding and "3" paths. For other ads, both the
        // current-slot and bidding-slot lists are only logged, each guarded by containsKey, and
        // the head is removed from the list keyed by the ad's own slot id.
        try {
            if ("2".equals(ad.getAdInfo().getSourceType())) {
                //bidding源
                if (rewardVideoAdCacheMap.containsKey(currentSlotId)) {
                    for (int i = 0; i < rewardVideoAdCacheMap.get(currentSlotId).size(); i++) {
                        BLogger.e("UAD_LOG", currentSlotId + "->第三方bidding列表的 cpm=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCpm()
                                + " cacheTime=" + rewardVideoAdCacheMap.get(currentSlotId).get(i).getCacheTime());
                    }
                }

                removeUnmarkedBiddingAds(currentSlotId);
            } else {
                if ("3".equals(ad.getAdInfo().getSourceType())) {
                    rewardVideoAdList.remove(0);
                } else {
                    if (rewardVideoAdMap.containsKey(currentSlotId)) {
                        for (int i = 0; i < rewardVideoAdMap.get(currentSlotId).size(); i++) {
                            BLogger.e("UAD_LOG", currentSlotId + "->瀑布流列表的 cpm=" + rewardVideoAdMap.get(currentSlotId).get(i).getCpm() + " cacheTime=" + rewardVideoAdMap.get(currentSlotId).get(i).getCacheTime());
                        }
                    }
                    long biddingId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    if (rewardVideoAdMap.containsKey(biddingId)) {
                        if (rewardVideoAdMap.get(biddingId).size() > 0) {
                            for (int i = 0; i < rewardVideoAdMap.get(biddingId).size(); i++) {
                                BLogger.e("UAD_LOG", "竞价列表排序后列表的 cpm=" + rewardVideoAdMap.get(biddingId).get(i).getCpm() + " cacheTime=" + rewardVideoAdMap.get(biddingId).get(i).getCacheTime());
                            }
                        }
                    }

                    // The slot comes from the ad, so if it differs from currentSlotId the list
                    // logged above is not the one trimmed; a missing or empty list throws and is
                    // swallowed.
                    rewardVideoAdMap.get(ad.getAdInfo().getSlotId()).remove(0);
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * Prunes banner bidding entries to those flagged FLAG_CACHED and still valid. Unlike the
     * reward and interaction variants, this method leaves mtgBidResultMap alone.
     */
    public static void removeUnmarkedBannerAds(long slotId) {
        try {
            if (BannerPreloader.biddingCache.containsKey(slotId)) {
                if (BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() > 0) {
                    BLogger.d("UAD_BANNER_LOG", "banner bid size：" + BannerPreloader.biddingCache.get(slotId).size());
                    // Reverse order keeps index removal from skipping entries, as in the reward
                    // variant; a failure is logged and leaves earlier removals in place.
                    for (int i = BannerPreloader.biddingCache.get(slotId).size() - 1; i >= 0; i--) {
                        if (AdCacheHelper.FLAG_CACHED == BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getFlag() && BannerPreloader.biddingCache.get(slotId).get(i).isValid()) {
                            BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 保留前N标记source：" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getSource()
                                    + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getBidCpm() + " flag:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getFlag()
                                    + " unitID:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getUnitId() + " isValid:" + BannerPreloader.biddingCache.get(slotId).get(i).isValid());
                        } else {
                            BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 删除非标记source：" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getSource()
                                    + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getBidCpm()
                                    + " unitID:" + BannerPreloader.biddingCache.get(slotId).get(i).getAdInfo().getUnitId() + " isValid:" + BannerPreloader.biddingCache.get(slotId).get(i).isValid());
                            BannerPreloader.biddingCache.get(slotId).remove(i);
                        }
                    }
                    BLogger.d("UAD_BANNER_LOG", "bannerAdCacheThree 删掉未标记bidding广告位后,bid size=" + BannerPreloader.biddingCache.get(slotId).size());
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BANNER_LOG", "bannerAdCacheThree removeNCacheBiddingBannerAd Exception:" + e.getMessage());
        }

    }

    /**
     * Keeps only entries flagged FLAG_PRIORITY that are still valid, a different flag from the
     * FLAG_CACHED rule of the other prune methods, and leaves mtgBidResultMap untouched. These are
     * the same entries BiddingLossNotifier skips when sending loss notices.
     */
    public static void removeUnmarkedNewBiddingAds(long slotId) {
        try {
            if (newBiddingCache.containsKey(slotId)) {
                if (newBiddingCache.get(slotId) != null && newBiddingCache.get(slotId).size() > 0) {
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding定时请求,cacheBiddingVideoAdNew.size=" + newBiddingCache.get(slotId).size() + " 删掉没有标记的bidding广告位");
                    for (int i = newBiddingCache.get(slotId).size() - 1; i >= 0; i--) {
                        // The condition is the negation of the keep rule: an entry is removed if
                        // its flag is not FLAG_PRIORITY or it is no longer valid. Example: an
                        // entry flagged FLAG_PRIORITY but invalid is removed, and one flagged
                        // FLAG_CACHED and valid is removed too.
                        if (AdCacheHelper.FLAG_PRIORITY != newBiddingCache.get(slotId).get(i).getAdInfo().getFlag() || !newBiddingCache.get(slotId).get(i).isValid()) {
                            newBiddingCache.get(slotId).remove(i);
                        }
                    }
                    BLogger.d("UAD_BIDDING_CACHE_LOG", "启动bidding定时请求,cacheBiddingVideoAdNew.size=" + newBiddingCache.get(slotId).size());
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_CACHE_LOG", "removeCacheNewBiddingRewardAd Exception:" + e.getMessage());
        }
    }

}
