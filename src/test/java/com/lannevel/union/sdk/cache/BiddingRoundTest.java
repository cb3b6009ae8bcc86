package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionTestSupport.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BiddingRoundTest {
    private UnionTestSupport union;

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"bid_sid\":900,\"bcs\":2,\"nbcs\":1}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    private static List<String> units(List<UnionRewardVideoAd> ads) {
        List<String> units = new ArrayList<>();
        for (UnionRewardVideoAd ad : ads) {
            units.add(ad.getAdInfo().getUnitId());
        }
        return units;
    }

    @Test
    public void aBiddingRoundKeepsTheMarkedHeadAndDropsTheRest() throws Exception {
        UnionRewardVideoAd promoted = ad(7, "a", "gdt", "9", true);
        promoted.getAdInfo().setFlag(AdCacheHelper.FLAG_PRIORITY);
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, new Vector<>(Arrays.asList(promoted,
                ad(7, "b", "tt", "8", true), ad(7, "c", "ks", "7", true), ad(7, "d", "gdt", "6", true))));
        UnionAdManagerImpl.mtgBidResultMap.put(7L, new Vector<>());

        AdCacheHelper.handleBiddingCache(7);
        AdCacheCleaner.removeUnmarkedBiddingAds(7);

        assertEquals(Arrays.asList("a", "b"), units(UnionAdManagerImpl.rewardVideoAdCacheMap.get(7L)));
        assertEquals(Arrays.asList("ad_bid_time_win"), union.eventNames());
        assertEquals("a", union.awaitEvent("ad_bid_time_win").getString("unitId"));
    }

    @Test
    public void aMarkedAdThatExpiredIsDroppedToo() {
        UnionTestSupport.CachedAd expired = ad(7, "a", "gdt", "9", false);
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(expired)));

        AdCacheHelper.handleBiddingCache(7);
        AdCacheCleaner.removeUnmarkedBiddingAds(7);

        assertTrue(UnionAdManagerImpl.rewardVideoAdCacheMap.get(7L).isEmpty());
    }

    @Test
    public void timedBiddingKeepsOnlyItsPriorityAds() {
        UnionAdManagerImpl.newBiddingCache.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(
                ad(7, "x", "gdt", "5", true), ad(7, "y", "tt", "4", true))));

        AdCacheHelper.handleNewBiddingCache(7);
        AdCacheCleaner.removeUnmarkedNewBiddingAds(7);

        assertEquals(Arrays.asList("x"), units(UnionAdManagerImpl.bidRewardVideoAdCache.get(7L)));
    }

    @Test
    public void showingAnAdPopsItFromThePoolItCameFrom() {
        UnionTestSupport.CachedAd multi = ad(600, "m", "vv", "5", true);
        multi.getAdInfo().setWfSwitch("3");
        UnionAdManagerImpl.rewardVideoAdList.add(multi);
        UnionTestSupport.CachedAd waterfall = ad(7, "w", "gdt", "5", true);
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(waterfall, ad(7, "n", "tt", "4", true))));

        AdCacheCleaner.removeTopRewardAd(multi, 7);
        AdCacheCleaner.removeFirstRewardAd(waterfall, 7);

        assertTrue(UnionAdManagerImpl.rewardVideoAdList.isEmpty());
        assertEquals(Arrays.asList("n"), units(UnionAdManagerImpl.rewardVideoAdMap.get(7L)));
    }

    @Test
    public void clearingAllCachesEmptiesWhatTheChecksReadAndReloadsTheConfig() throws Exception {
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(ad(7, "w", "gdt", "5", true))));
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(ad(7, "b", "gdt", "5", true))));

        AdCacheCleaner.clearAllCache();

        assertEquals("1", AdCacheHelper.getCacheStatus(7));
        assertEquals(Arrays.asList("ad_reload_config", "black_wifi_list"), union.eventNames());
    }
}
