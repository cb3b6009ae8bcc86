/*
 * Closes a bidding round for a slot's newBiddingCache. Every entry with AdInfo is marked as ended,
 * and each entry not flagged FLAG_PRIORITY gets a loss notice through the helper for its source,
 * with the winning ad passed along. Priority entries are marked but not notified, matching the
 * entries removeUnmarkedNewBiddingAds keeps.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionAdManagerImpl.newBiddingCache;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;
import com.lannevel.union.sdk.baidu.OpLossSender;
import com.lannevel.union.sdk.baidu.PddLossSender;
import com.lannevel.union.sdk.baidu.VvAdLoader;

public class BiddingLossNotifier {

    public static void sendLossNotifications(long slotId, UnionRewardVideoAd ad) {
        try {
            // A slot with no list makes get return null and the loop throw; the exception is
            // logged and no entry is marked. A failure part way stops the remaining entries.
            for (int i = 0; i < newBiddingCache.get(slotId).size(); i++) {
                // An ad with no AdInfo has no source to notify, so it is skipped and the
                // remaining ads are still processed.
                if (newBiddingCache.get(slotId).get(i).getAdInfo() != null) {
                    // Marking happens before the flag check, so priority entries are also marked
                    // ended.
                    newBiddingCache.get(slotId).get(i).getAdInfo().setBiddingEnded(true);
                } else {
                    continue;
                }

                BLogger.e("UAD_BIDDING_NEW_LOG", "第" + i + "个cacheBiddingVideoAdNew缓存" + (newBiddingCache.get(slotId).get(i).getAdInfo().getFlag() != AdCacheHelper.FLAG_PRIORITY ? "没有标记，正常竞价上报" : "被标记，不做上报"));
                if (newBiddingCache.get(slotId).get(i).getAdInfo().getFlag() != AdCacheHelper.FLAG_PRIORITY) {
                    // Sources other than the seven listed are marked but get no notice; the last
                    // argument passed is 1 in each call here.
                    if ("gdt".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        GdtAdLoader.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("tt".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        AdInstallHelper.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("ks".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        KsAdLoader.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("ssp".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        BaiduAdHelper.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("vv".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        VvAdLoader.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("op".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        OpLossSender.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    } else if ("pdd".equals(newBiddingCache.get(slotId).get(i).getAdInfo().getSource())) {
                        PddLossSender.sendLossNotification(slotId, ad, newBiddingCache.get(slotId).get(i), 1);
                    }
                }
            }
            // Logged after the loop, including when the list is empty.
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager sendLossNotification");
        } catch (Exception e) {
            BLogger.e("UAD_BIDDING_NEW_LOG", "ThridNewBiddingManager error:" + e.getMessage());
        }

    }

}
