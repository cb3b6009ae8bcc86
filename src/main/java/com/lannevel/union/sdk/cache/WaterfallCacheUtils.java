/*
 * Builds per-slot request lists by copying a leading slice of a waterfall list of So entries into
 * shared static caches held by UnionAdManagerImpl. Each of the four fill methods first clears or
 * creates the slot's Vector. It then asks a matching helper for a cut-off, which comes from the
 * wfSort of the first ad already cached for the slot or, for bidding, from the cpm of the top
 * cached ad, clamps it to the list and copies entries from index 0 up to it. Once requestSeq
 * reaches a positive lcn count, those fill methods keep only entries whose cpm is at most the lrqc
 * value. The banner builder instead reads BannerPreloader.biddingCache, applies no cpm rule and
 * returns a new Vector rather than writing shared state. Each public method catches its own
 * exceptions, so a bad value leaves a cache empty or partly filled instead of throwing.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class WaterfallCacheUtils {

    /**
     * Copies entries from index 0 through the banner end sort inclusive; a null list is caught and
     * yields an empty Vector.
     */
    public static Vector<AdSetting.Data.As.Wf.So> buildBannerWfList(List<AdSetting.Data.As.Wf.So> wfSoList, long slotId) {
        Vector<AdSetting.Data.As.Wf.So> copyBannerWfList = new Vector<>();
        try {
            // A value of -1 means no banner ad is cached for the slot, which the next check turns
            // into copying the whole list.
            int offset = getBannerEndSort(slotId);
            BLogger.d("UAD_BANNER_LOG", "Banner从顶部到第" + offset + "层进行竞价请求");
            // Clamps to the last index: with 5 entries, an offset of 7 or -1 becomes 4, so all 5
            // are copied; an empty list gives -1 and the loop copies nothing.
            if (offset + 1 > wfSoList.size() || offset < 0) {
                offset = wfSoList.size() - 1;
            }
            // The bound is inclusive, so an offset of 2 copies indices 0, 1 and 2.
            for (int i = 0; i < offset + 1; i++) {
                copyBannerWfList.add(wfSoList.get(i));
            }
            BLogger.d("UAD_LOG", "slotId=" + slotId + " banner瀑布流size= " + copyBannerWfList.size());
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "handleBannerWfMap error:" + e.getMessage());
        }
        return copyBannerWfList;
    }

    /**
     * Refills wfSoCache for the slot; from decides whether the cut-off from getWfEndSort is used
     * as is (from == 1) or one more layer is dropped.
     */
    public static void fillWfCache(long slotId, int from, List<AdSetting.Data.As.Wf.So> wfSoList) {
        try {
            // Clearing happens before the cut-off is computed, so an exception below leaves this
            // slot's list empty or partial rather than holding the previous fill.
            if (UnionAdManagerImpl.wfSoCache.containsKey(slotId)) {
                UnionAdManagerImpl.wfSoCache.get(slotId).clear();
            } else {
                UnionAdManagerImpl.wfSoCache.put(slotId, new Vector<>());
            }
            int wfOffset = getWfEndSort(slotId);
            BLogger.d("UAD_WF_LOG", "wfOffset= " + wfOffset);
            // A negative end sort means none of the three ad maps has an ad for the slot, or its
            // wfSort failed to parse, so the whole list is eligible.
            if (wfOffset < 0) {
                for (int j = 0; j < wfSoList.size(); j++) {
                    // once enough requests were made, only layers priced at or below the retry threshold are kept
                    if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        // The cpm string is parsed on every pass; a value that is not a number
                        // throws, ending the loop with only the entries added so far.
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "handleWfMap wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            UnionAdManagerImpl.wfSoCache.get(slotId).add(wfSoList.get(j));
                        }
                    } else {
                        UnionAdManagerImpl.wfSoCache.get(slotId).add(wfSoList.get(j));
                    }
                }
                BLogger.d("UAD_WF_LOG", "slotId=" + slotId + " 瀑布流缓存size= " + UnionAdManagerImpl.wfSoCache.get(slotId).size());
                // Returning here keeps the capped-slice loop below from also running.
                return;
            }
            // Example: wfOffset 3 with from == 1 keeps indices 0 to 2, while any other from keeps
            // 0 to 1; wfOffset 0 with from != 1 gives -1 and an empty cache.
            int offset = from == 1 ? wfOffset : wfOffset - 1;
            // The upper bound is exclusive here, so capping at size rather than size - 1 still
            // copies the whole list.
            if (offset > wfSoList.size()) {
                offset = wfSoList.size();
            }
            for (int j = 0; j < offset; j++) {
                if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                    if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                        BLogger.d("UAD_RETRY_CPM_LOG", slotId + " handleWfMap wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                        UnionAdManagerImpl.wfSoCache.get(slotId).add(wfSoList.get(j));
                    }
                } else {
                    UnionAdManagerImpl.wfSoCache.get(slotId).add(wfSoList.get(j));
                }
            }
            BLogger.d("UAD_WF_LOG", "slotId=" + slotId + " 瀑布流缓存size= " + UnionAdManagerImpl.wfSoCache.get(slotId).size());
        } catch (Exception e) {
            BLogger.d("UAD_WF_LOG", "handleWfMap error:" + e.getMessage());
        }
    }

    /**
     * Same slicing as fillWfCache but into thirdPartySoCache, with the cut-off from
     * getOtherAdEndSort used directly as an exclusive bound and no from adjustment.
     */
    public static void fillOtherAdCache(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        try {
            int otherAdOffset = getOtherAdEndSort(slotId);
            if (UnionAdManagerImpl.thirdPartySoCache.containsKey(slotId)) {
                UnionAdManagerImpl.thirdPartySoCache.get(slotId).clear();
            } else {
                UnionAdManagerImpl.thirdPartySoCache.put(slotId, new Vector<>());
            }
            // The cut-off is -1 when neither the reward video map nor the full-screen cache has an
            // ad for the slot; the whole list is then run through the cpm rule.
            if (otherAdOffset < 0) {
                for (int j = 0; j < wfSoList.size(); j++) {
                    if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "  wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            UnionAdManagerImpl.thirdPartySoCache.get(slotId).add(wfSoList.get(j));
                        }
                    } else {
                        UnionAdManagerImpl.thirdPartySoCache.get(slotId).add(wfSoList.get(j));
                    }
                }
            } else {
                // Example: a cut-off of 6 on a 4-entry list becomes 4, copying indices 0 to 3,
                // while a cut-off of 0 copies nothing.
                if (otherAdOffset > wfSoList.size()) {
                    otherAdOffset = wfSoList.size();
                }
                for (int j = 0; j < otherAdOffset; j++) {
                    if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + "  wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                            UnionAdManagerImpl.thirdPartySoCache.get(slotId).add(wfSoList.get(j));
                        }
                    } else {
                        UnionAdManagerImpl.thirdPartySoCache.get(slotId).add(wfSoList.get(j));
                    }
                }
            }
            BLogger.d("UAD_THIRD", "otherAdOffset= " + otherAdOffset + "重试06瀑布流长度：" + UnionAdManagerImpl.thirdPartySoCache.get(slotId).size());
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "handlerOtherADMap error:" + e.getMessage());
        }
    }

    /**
     * Refills biddingSoCache with the layers from the top down to the first one priced no higher
     * than the top cached ad.
     */
    public static void fillBiddingCache(List<AdSetting.Data.As.Wf.So> wfSoList) {
        try {
            // The key comes from the manager rather than the caller, so every call overwrites the
            // same slot's list whichever waterfall is passed.
            long biddingSlotId = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
            int biddingOffset = getBiddingOffset(wfSoList);
            BLogger.d("UAD_LOG", "从顶部到第" + biddingOffset + "层进行竞价请求");
            // Clearing runs before the negative check, so an empty waterfall still leaves an empty
            // list present under the bidding slot.
            if (UnionAdManagerImpl.biddingSoCache.containsKey(biddingSlotId)) {
                UnionAdManagerImpl.biddingSoCache.get(biddingSlotId).clear();
            } else {
                UnionAdManagerImpl.biddingSoCache.put(biddingSlotId, new Vector<>());
            }
            // getBiddingOffset falls back to size - 1, so this is negative only when the list is
            // empty.
            if (biddingOffset < 0) {
                return;
            }
            // The bound is inclusive, so an offset of 2 copies indices 0 to 2; getBiddingOffset
            // never returns past the last index, and this clamp holds the value in that range.
            if (biddingOffset + 1 > wfSoList.size()) {
                biddingOffset = wfSoList.size() - 1;
            }
            for (int j = 0; j < biddingOffset + 1; j++) {
                if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                    if (Double.parseDouble(wfSoList.get(j).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                        BLogger.d("UAD_RETRY_CPM_LOG", biddingSlotId + " wfSoList.get(j).getCpm() " + wfSoList.get(j).getCpm());
                        UnionAdManagerImpl.biddingSoCache.get(biddingSlotId).add(wfSoList.get(j));
                    }
                } else {
                    UnionAdManagerImpl.biddingSoCache.get(biddingSlotId).add(wfSoList.get(j));
                }
            }
            BLogger.d("UAD_LOG", "slotId=" + biddingSlotId + " 04瀑布流缓存size= " + UnionAdManagerImpl.biddingSoCache.get(biddingSlotId).size());
        } catch (Exception e) {
            BLogger.d("UAD_LOG", "handleWfMap error:" + e.getMessage());
        }
    }

    /**
     * Refills retrySoCache using getRetryWfEndSort as an exclusive count of leading entries; 0
     * means the whole list and -1 means none.
     */
    public static void fillWfRetryCache(long slotId, List<AdSetting.Data.As.Wf.So> wfSoList) {
        int retryWfOffset;
        try {
            if (UnionAdManagerImpl.retrySoCache.containsKey(slotId)) {
                UnionAdManagerImpl.retrySoCache.get(slotId).clear();
            } else {
                UnionAdManagerImpl.retrySoCache.put(slotId, new Vector<>());
            }
            retryWfOffset = getRetryWfEndSort(slotId);
            if (retryWfOffset == 0) {
                retryWfOffset = wfSoList.size();
            }
            for (int i = 0; i < retryWfOffset; i++) {
                // This is checked on every pass, so a cut-off larger than the list adds nothing: a
                // cut-off of 6 on 4 entries leaves the cache empty, while 3 on 5 entries copies
                // indices 0 to 2.
                if (retryWfOffset <= wfSoList.size()) {
                    if (UnionAdManagerImpl.requestSeq >= AdTool.getAdTool().getAdxManager().getLcnCount() && AdTool.getAdTool().getAdxManager().getLcnCount() > 0) {
                        if (Double.parseDouble(wfSoList.get(i).getCpm()) <= AdTool.getAdTool().getAdxManager().getLrqc()) {
                            BLogger.d("UAD_RETRY_CPM_LOG", slotId + " handleWfRetryMap wfSoList.get(j).getCpm() " + wfSoList.get(i).getCpm());
                            UnionAdManagerImpl.retrySoCache.get(slotId).add(wfSoList.get(i));
                        }
                    } else {
                        UnionAdManagerImpl.retrySoCache.get(slotId).add(wfSoList.get(i));
                    }
                }
            }
            BLogger.d("UAD_WF_RETRY_LOG", "从顶部到第" + retryWfOffset + "层重试");
        } catch (Exception e) {
            BLogger.d("UAD_WF_RETRY_LOG", "handleWfRetryMap error:" + e.getMessage());
        }
    }

    // waterfall position of the first cached ad, one less when the cache holds more than the request count
    public static int getWfEndSort(long slotId) {
        // The method returns -1 when no map holds a non-empty list for the slot, or when wfSort
        // does not parse as an int, because the exception is swallowed.
        int wfEndSort = -1;
        try {
            // The slot's configured request count is read first, because the decrement checks
            // below compare the cached count against it.
            int s2sReqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
            // The maps are tried in the order reward video, full-screen video, interaction, and
            // only the first one with ads for the slot decides the result. Example: a first reward
            // ad with wfSort "4", 3 cached ads and a request count of 2 gives 3.
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            } else if (UnionAdManagerImpl.fullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.fullScreenVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId) != null && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            } else if (UnionAdManagerImpl.interactionAdCache.size() > 0 && UnionAdManagerImpl.interactionAdCache.containsKey(slotId) && UnionAdManagerImpl.interactionAdCache.get(slotId) != null && UnionAdManagerImpl.interactionAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.interactionAdCache.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.interactionAdCache.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            }
        } catch (Exception ignored) {
        }
        BLogger.d("UAD_LOG", "wfEndSort -->" + wfEndSort);
        return wfEndSort;
    }

    /**
     * Uses the same lookup order and decrement rule as getWfEndSort, logged under the retry tag;
     * fillWfRetryCache reads a result of 0 as the whole list and -1 as nothing.
     */
    public static int getRetryWfEndSort(long slotId) {
        int wfEndSort = -1;
        try {
            int s2sReqCount = AdTool.getAdTool().getAdxManager().getWfReqCount(slotId);
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            } else if (UnionAdManagerImpl.fullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.fullScreenVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId) != null && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            } else if (UnionAdManagerImpl.interactionAdCache.size() > 0 && UnionAdManagerImpl.interactionAdCache.containsKey(slotId) && UnionAdManagerImpl.interactionAdCache.get(slotId) != null && UnionAdManagerImpl.interactionAdCache.get(slotId).size() > 0) {
                wfEndSort = Integer.parseInt(UnionAdManagerImpl.interactionAdCache.get(slotId).get(0).getWfSort());
                if (UnionAdManagerImpl.interactionAdCache.get(slotId).size() > s2sReqCount) {
                    wfEndSort--;
                }
            }
        } catch (Exception ignored) {
        }
        BLogger.d("UAD_RETRY_LOG", "wfEndSort -->" + wfEndSort);
        return wfEndSort;
    }


    /**
     * Finds the first waterfall index whose cpm is at or below the cpm of the ad that
     * ComparatorSort puts first among the cached head ads, defaulting to the last index.
     */
    private static int getBiddingOffset(List<AdSetting.Data.As.Wf.So> wfSoList) {
        // This default applies when no entry qualifies; it is evaluated outside the try, so a null
        // list throws into the catch in fillBiddingCache.
        int offset = wfSoList.size() - 1;
        try {
            List<UnionRewardVideoAd> topList = new ArrayList<>();
            // The bidding slot's head reward ad is added first, then the head ad of each buffered
            // slot with a valid cache; only first elements take part in the comparison.
            if (AdCacheHelper.hasValidBiddingSlotCache()) {
                //04场景
                topList.add(UnionAdManagerImpl.rewardVideoAdMap.get(AdTool.getAdTool().getAdxManager().getBiddingSlotId()).get(0));
            }
            List<Long> slotIds = AdTool.getAdTool().getAdxManager().getSlotIdBuff();
            for (int i = 0; i < slotIds.size(); i++) {
                if (AdCacheHelper.hasValidCache(slotIds.get(i))) {
                    topList.add(UnionAdManagerImpl.rewardVideoAdMap.get(slotIds.get(i)).get(0));
                }
            }
            //排序
            Collections.sort(topList, new ComparatorSort());
            // Example: cpms 10, 8, 5, 3 against a top cpm of 6 stop at index 2. With no cached
            // ads, topList.get(0) throws and the default last index is kept.
            for (int j = 0; j < wfSoList.size(); j++) {
                if (Double.parseDouble(wfSoList.get(j).getCpm()) <= Double.parseDouble(topList.get(0).getCpm())) {
                    offset = j;
                    break;
                }
            }
        } catch (Exception e) {
            BLogger.e("UAD_LOG", "getBiddingOffset error:" + e.getMessage());
        }
        BLogger.d("UAD_LOG", "04场景请求偏移biddingOffset -->" + offset);
        return offset;
    }

    /**
     * Works like getWfEndSort but reads BannerPreloader.biddingCache, and it decrements once the
     * cached count has reached the slot's cache size, not only exceeded it. Example: a first
     * wfSort of "5" with 2 cached ads and a cache size of 2 gives 4.
     */
    private static int getBannerEndSort(long slotId) {
        int endSort = -1;
        try {
            int bannerCacheSize = AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
            if (BannerPreloader.biddingCache.size() > 0) {
                if (BannerPreloader.biddingCache.containsKey(slotId) && BannerPreloader.biddingCache.get(slotId) != null && BannerPreloader.biddingCache.get(slotId).size() >= 1) {
                    endSort = Integer.parseInt(BannerPreloader.biddingCache.get(slotId).get(0).getWfSort());
                    if (BannerPreloader.biddingCache.get(slotId).size() >= bannerCacheSize) {
                        endSort--;
                    }
                }
            }
        } catch (Exception ignored) {
        }
        BLogger.d("UAD_BANNER_LOG", "getBannerOffset EndSort -->" + endSort);
        return endSort;
    }

    /**
     * Takes the wfSort of the first ad from the reward video map, else from the full-screen cache,
     * with no decrement and no interaction-ad fallback; returns -1 when neither has ads or parsing
     * fails.
     */
    public static int getOtherAdEndSort(long slotId) {
        int endSort = -1;
        try {
            AdTool.getAdTool().getAdxManager().getCacheSize(slotId);
            if (UnionAdManagerImpl.rewardVideoAdMap.size() > 0 && UnionAdManagerImpl.rewardVideoAdMap.containsKey(slotId) && UnionAdManagerImpl.rewardVideoAdMap.get(slotId) != null && UnionAdManagerImpl.rewardVideoAdMap.get(slotId).size() >= 1) {
                endSort = Integer.parseInt(UnionAdManagerImpl.rewardVideoAdMap.get(slotId).get(0).getWfSort());
            } else if (UnionAdManagerImpl.fullScreenVideoAdCache.size() > 0 && UnionAdManagerImpl.fullScreenVideoAdCache.containsKey(slotId) && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId) != null && UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).size() >= 1) {
                endSort = Integer.parseInt(UnionAdManagerImpl.fullScreenVideoAdCache.get(slotId).get(0).getWfSort());
            }
        } catch (Exception ignored) {
        }
        BLogger.d("UAD_THIRD", "OtherAD EndSort -->" + endSort);
        return endSort;
    }

}
