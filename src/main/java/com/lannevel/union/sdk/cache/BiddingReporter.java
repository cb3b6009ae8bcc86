/*
 * Sends bidding win and loss reports for banner, interaction and reward video ads held in static
 * caches owned by BannerPreloader and UnionAdManagerImpl. Each method finds a cache entry by
 * slotId, reads its AdInfo source string and forwards the entry to the matching per-source
 * helper's static sendLossNotification or sendWinNotification. Loss methods look the entry up by
 * index and skip any entry whose flag equals AdCacheHelper.FLAG_CACHED. Win methods always use
 * position 0 and set that entry's flag to AdCacheHelper.FLAG_CLEARED before reporting. Each method
 * catches any Exception it raises, so none reaches the caller.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;
import com.lannevel.union.sdk.baidu.MtgBidRequester;
import com.lannevel.union.sdk.baidu.OpLossSender;
import com.lannevel.union.sdk.baidu.PddLossSender;
import com.lannevel.union.sdk.baidu.VvAdLoader;

/**
 * Holds no state of its own; every method reads static caches of other classes, so a report is
 * sent only when the cache for slotId already holds the entry being looked up.
 */
public class BiddingReporter {


    /**
     * banner 竞败上报
     */
    public static void sendBannerLossNotification(long slotId, int index, UnionBannerAd ad) {
        // Looks up the banner bidding entry at index in the list stored for slotId, logs it, and
        // reports a loss unless the entry is marked cached. Whatever Exception a failed lookup or
        // a reporter throws lands in the catch below and is only logged.
        try {
            // The cached-flag check comes first: an entry flagged AdCacheHelper.FLAG_CACHED
            // returns early with only a log line, and every other flag value goes on to the source
            // dispatch.
            if (AdCacheHelper.FLAG_CACHED != BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getFlag()) {
                // Logs the entry's cpm, unitId, source, wfSwitch and flag under the UAD_BANNER_LOG
                // tag, which the catch block also uses.
                BLogger.d("UAD_BANNER_LOG", "该banner bidding非标记缓存，做竞败上报，cpm=" + BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getCpm() + " unitId=" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getUnitId() + " source:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource() + " Wf_switch:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getWfSwitch() + " flag:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getFlag()
                );
            } else {
                BLogger.d("UAD_BANNER_LOG", "该banner bidding被标记缓存，暂不做竞败上报，cpm:" + BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getCpm() + " unitId:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getUnitId() + " source:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource() + " Wf_switch:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getWfSwitch() + " flag:" +
                        BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getFlag());
                // This early return keeps a cached entry away from every loss reporter below.
                return;
            }
            // The literal is on the left of equals, so a null source matches no branch instead of
            // throwing. Sources not listed here, such as "mtg", get no banner loss report.
            // Example: an entry with source "ks" and a flag other than FLAG_CACHED is logged, then
            // passed to KsAdLoader.sendLossNotification(slotId, ad, entry, 1).
            if ("gdt".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                // Each loss reporter receives the slotId, the ad argument, the losing cache entry
                // and the constant 1 in the last position; every loss branch in this class passes
                // that same 1.
                GdtAdLoader.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("tt".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                AdInstallHelper.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("ks".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                KsAdLoader.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("ssp".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                BaiduAdHelper.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("vv".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                VvAdLoader.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("op".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                OpLossSender.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            } else if ("pdd".equals(BannerPreloader.biddingCache.get(slotId).get(index).getAdInfo().getSource())) {
                PddLossSender.sendLossNotification(slotId, ad, BannerPreloader.biddingCache.get(slotId).get(index), 1);
            }
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace, and the method then
            // returns normally.
            BLogger.d("UAD_BANNER_LOG", "banner sendLossNotification lossException：" + e.getMessage());
        }
    }

    /**
     * IntersititialCp 竞败上报
     */
    public static void sendInteractionLossNotification(long slotId, int index, UnionInteractionAd ad) {
        // Same flow as the banner loss method, but the entry comes from
        // UnionAdManagerImpl.bidInteractionAdCache and the logs go under UAD_CP_LOG. It handles
        // the same seven sources: gdt, tt, ks, ssp, vv, op and pdd.
        try {
            // An entry flagged AdCacheHelper.FLAG_CACHED is logged and left unreported; any other
            // flag falls through to the dispatch.
            if (AdCacheHelper.FLAG_CACHED != UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getFlag()) {
                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo 该bidding非标记缓存，做竞败上报，cpm=" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getCpm() + " unitId=" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getUnitId() + " source:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource() + " Wf_switch:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getWfSwitch() + " flag:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getFlag());
            } else {
                // This log line reads the same fields as the non-cached one, so the two outcomes
                // can be told apart in the log by their message text alone.
                BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo：该bidding被标记缓存，暂不做竞败上报，cpm:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getCpm() + " unitId:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getUnitId() + " source:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource() + " Wf_switch:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getWfSwitch() + " flag:" +
                        UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getFlag());
                // Returning here means a cached interaction entry never reaches the reporters.
                return;
            }
            // The reporter is chosen by an exact, case-sensitive match on the source string. An
            // unmatched or null source ends the method after the log line above.
            if ("gdt".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                GdtAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("tt".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                AdInstallHelper.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("ks".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                KsAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("ssp".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                BaiduAdHelper.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("vv".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                VvAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("op".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                OpLossSender.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            } else if ("pdd".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index).getAdInfo().getSource())) {
                PddLossSender.sendLossNotification(slotId, ad, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(index), 1);
            }
        } catch (Exception e) {
            // Failures are logged with only the exception message.
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo lossException：" + e.getMessage());
        }
    }


    /**
     * 激励视频竞败上报
     */
    public static void sendRewardVideoLossNotification(long slotId, int index, UnionRewardVideoAd ad) {
        // Reward video variant: the flag test wraps the dispatch instead of returning early. It
        // handles eight sources, adding "mtg" through MtgBidRequester to the seven used for banner
        // and interaction losses. Any Exception is caught by an empty handler, so the method
        // simply returns.
        try {
            // Non-cached entries are reported without a log line first, unlike the banner and
            // interaction loss methods. Cached entries only reach the log in the else branch.
            if (UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getFlag() != AdCacheHelper.FLAG_CACHED) {
                if ("gdt".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    GdtAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("tt".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    AdInstallHelper.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("ks".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    KsAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("ssp".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    BaiduAdHelper.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("vv".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    VvAdLoader.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("op".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    OpLossSender.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("pdd".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    PddLossSender.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                } else if ("mtg".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getSource())) {
                    MtgBidRequester.sendLossNotification(slotId, ad, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index), 1);
                }
            } else {
                // Here cpm is read from the entry's own getCpm() rather than from its AdInfo, and
                // the line is logged under UAD_BIDDING_CACHE_LOG.
                BLogger.d("UAD_BIDDING_CACHE_LOG", "该bidding被标记缓存，暂不做竞败上报，cpm=" + UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getCpm() + " unitId=" +
                        UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(index).getAdInfo().getUnitId());
            }
        } catch (Exception e) {
        }
    }

    /**
     * banner bidding竞胜上报
     */
    public static void sendBannerWinNotification(long slotId, UnionBannerAd ad) {
        // Reports a win for the banner entry at position 0 of the slot's bidding list. There is no
        // index parameter, so position 0 is always the entry reported. The ad argument is passed
        // along, and the log line labels it the second banner.
        try {
            // Logs source, cpm and unitId for both the position-0 entry and the ad argument. A
            // null ad throws a NullPointerException here, before the flag is changed; the catch
            // below takes it, so no win is reported.
            BLogger.d("UAD_BANNER_LOG", "banner bidding 竞胜上报" + " source:" + BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource() + " cpm:" + BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getCpm() + " unitId:" +
                    BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getUnitId() + " 第二banner source:" + ad.getAdInfo().getSource() + " cpm:" + ad.getAdInfo().getCpm() + " unitId:" + ad.getAdInfo().getUnitId());
            // The flag is set to FLAG_CLEARED before the dispatch, so the change stays even when
            // no branch matches or the chosen reporter throws.
            BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().setFlag(AdCacheHelper.FLAG_CLEARED);
            // Six sources have win reporters here: gdt, tt, ks, ssp, vv and op. A "pdd" or "mtg"
            // entry has its flag cleared but gets no win report.
            if ("gdt".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                // Win reporters take the slotId, the winning cache entry and the ad argument, with
                // no trailing constant.
                GdtAdLoader.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            } else if ("tt".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                AdInstallHelper.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            } else if ("ks".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                KsAdLoader.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            } else if ("ssp".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                BaiduAdHelper.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            } else if ("vv".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                VvAdLoader.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            } else if ("op".equals(BannerPreloader.biddingCache.get(slotId).get(0).getAdInfo().getSource())) {
                OpLossSender.sendWinNotification(slotId, BannerPreloader.biddingCache.get(slotId).get(0), ad);
            }
        } catch (Exception e) {
            // As in the loss path, only the exception message is logged.
            BLogger.d("UAD_BANNER_LOG", "banner sendWinNotification Exception:" + e.getMessage());
        }
    }

    /**
     * interactionCp 竞胜上报
     */
    public static void sendInteractionWinNotification(long slotId, UnionInteractionAd ad) {
        // Same as the banner win method, but it reads position 0 of
        // UnionAdManagerImpl.bidInteractionAdCache and logs under UAD_CP_LOG. The log line
        // dereferences the ad argument, so a null argument stops the method before the flag is
        // touched.
        try {
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo 竞胜上报" + "source:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource() + " cpm:" + UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getCpm() + " unitId:" +
                    UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getUnitId() + " secondInteractionAd source:" + ad.getAdInfo().getSource() + " cpm:" + ad.getAdInfo().getCpm() + " unitId:" + ad.getAdInfo().getUnitId());
            // The flag is cleared before the source check, so it changes for any source once the
            // log line succeeds.
            UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().setFlag(AdCacheHelper.FLAG_CLEARED);
            // Handles the same six sources as the banner win; any other source ends the method
            // with only the flag change.
            if ("gdt".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                GdtAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            } else if ("tt".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                AdInstallHelper.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            } else if ("ks".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                KsAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            } else if ("ssp".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                BaiduAdHelper.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            } else if ("vv".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                VvAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            } else if ("op".equals(UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0).getAdInfo().getSource())) {
                OpLossSender.sendWinNotification(slotId, UnionAdManagerImpl.bidInteractionAdCache.get(slotId).get(0), ad);
            }
        } catch (Exception e) {
            // The catch logs the message, and the method returns normally.
            BLogger.d("UAD_CP_LOG", "InteractionAdCacheTwo winException:" + e.getMessage());
        }
    }

    /**
     * 激励视频bidding竞胜上报
     */
    public static void sendRewardVideoWinNotification(long slotId, UnionRewardVideoAd ad) {
        // Reports a win for position 0 of UnionAdManagerImpl.rewardVideoAdCacheMap. This method
        // writes no log line and never dereferences the ad argument itself; it only passes it on
        // to the chosen reporter. Any Exception is caught by an empty handler.
        try {
            // The flag is cleared first, so, as in the other win methods, the change stays even if
            // the dispatch below fails.
            UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().setFlag(AdCacheHelper.FLAG_CLEARED);
            // Eight sources are handled here, including "pdd" and "mtg", the same set as the
            // reward video loss method.
            if ("gdt".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                GdtAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("tt".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                AdInstallHelper.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("ks".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                KsAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("ssp".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                BaiduAdHelper.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("vv".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                VvAdLoader.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("op".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                OpLossSender.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("pdd".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                PddLossSender.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            } else if ("mtg".equals(UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0).getAdInfo().getSource())) {
                // MtgBidRequester serves both wins and losses, but only in the reward video path.
                MtgBidRequester.sendWinNotification(slotId, UnionAdManagerImpl.rewardVideoAdCacheMap.get(slotId).get(0), ad);
            }
        } catch (Exception e) {
        }
    }

}
