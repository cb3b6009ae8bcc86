package com.lannevel.union.sdk.manager;

import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds the price a losing reward ad is told it lost to: the lowest cached reward ad priced above
 * the loser and below the winner, from a network other than the tagged one. With none, the winner's
 * price stands and the source is empty.
 */
public class BiddingCompareHelper {

    public static BiddingReportData compareBidding(String tag, UnionRewardVideoAd win, UnionRewardVideoAd lose) {
        double winCpm = cpm(win);
        double loseCpm = cpm(lose);
        // All cached reward ads from the list and the four maps. An ad found in several pools can
        // appear more than once, which doesn't change the minimum.
        List<UnionRewardVideoAd> cached = new ArrayList<>(UnionAdManagerImpl.rewardVideoAdList);
        for (Map<Long, List<UnionRewardVideoAd>> pool : new Map[]{UnionAdManagerImpl.rewardVideoAdMap,
                UnionAdManagerImpl.rewardVideoAdCache, UnionAdManagerImpl.rewardVideoAdCacheMap, UnionAdManagerImpl.newBiddingCache}) {
            for (List<UnionRewardVideoAd> list : pool.values()) {
                cached.addAll(list);
            }
        }
        UnionRewardVideoAd best = null;
        for (UnionRewardVideoAd ad : cached) {
            // Skips the two compared ads, ads without info or no longer valid, and ads of the
            // tagged network. A null tag excludes no network.
            if (ad == win || ad == lose || ad.getAdInfo() == null || !ad.isValid()
                    || (tag != null && tag.equals(ad.getAdInfo().getSource()))) {
                continue;
            }
            double adCpm = cpm(ad);
            // Both bounds are strict, so an ad priced equal to the loser or the winner is never
            // picked. E.g. lose 10, win 30, cached 20 and 25 gives 20.
            if (adCpm > loseCpm && adCpm < winCpm && (best == null || adCpm < cpm(best))) {
                best = ad;
            }
        }
        if (best == null) {
            return new BiddingReportData("", winCpm);
        }
        return new BiddingReportData(best.getAdInfo().getSource(), cpm(best));
    }

    private static double cpm(UnionRewardVideoAd ad) {
        try {
            // Missing info, a null cpm and non-numeric text all count as 0.
            return Double.parseDouble(ad.getAdInfo().getCpm());
        } catch (Exception e) {
            return 0;
        }
    }
}
