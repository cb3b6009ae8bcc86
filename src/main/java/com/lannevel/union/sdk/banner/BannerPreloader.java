package com.lannevel.union.sdk.banner;

import com.lannevel.union.sdk.UnionBannerAd;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The banner caches per slot: waterfall results and bidding results. */
public class BannerPreloader {
    /**
     * Both maps are keyed by slot id. ConcurrentHashMap guards the map only, not each stored list.
     */
    public static final Map<Long, List<UnionBannerAd>> waterfallCache = new ConcurrentHashMap<>();
    public static final Map<Long, List<UnionBannerAd>> biddingCache = new ConcurrentHashMap<>();
}
