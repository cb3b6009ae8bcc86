/*
 * Tests two steps for the reward, timed-bidding and banner pools: how AdCacheHelper marks the ads
 * a bidding round keeps, and how AdCacheCleaner then removes the unmarked rest. It also tests
 * removing a shown ad and clearing every cache. Each test fills the static pools of
 * UnionAdManagerImpl or BannerPreloader for slot 7 directly, runs the marking step before the
 * cleaning step, and checks which units survive. The results match the configured counts: two
 * reward ads for "bcs" 2, one timed-bidding ad for "nbcs" 1 and one banner for "bbcs" 1.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionTestSupport.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.Rec;
import com.lannevel.union.sdk.banner.BannerPreloader;

import adnetwork.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class BiddingRoundTest {
    private UnionTestSupport union;

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"bid_sid\":900,\"bcs\":2,\"nbcs\":1,\"bbcs\":1}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    /**
     * Returns unit ids in pool order, so assertions check both which ads survive and their order.
     */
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
        // FLAG_PRIORITY keeps a at the head. With two ads kept, b also survives while c and d are
        // removed. A single ad_bid_time_win event names a.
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
    public void aBannerBiddingRoundPrunesAndNotifiesThePoolItMarked() {
        Rec rec = new Rec();
        // Units starting with b get wf_switch "2" and later form the bidding pool. w1 gets "1" and
        // becomes the waterfall pool. rec.loaded keeps the load order, so indexes 0 to 2 are b1 to
        // b3.
        for (String unit : new String[]{"b1", "b2", "b3", "w1"}) {
            UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(7).setUnitId(unit).build();
            slot.setWf_switch(unit.startsWith("b") ? "2" : "1");
            slot.setCpm("1.00");
            GdtAdLoader.loadBannerAd(slot, rec, null, "", false);
        }
        ShadowLooper.idleMainLooper();
        Vector<UnionBannerAd> bidding = new Vector<>();
        for (Object loaded : rec.loaded.subList(0, 3)) {
            bidding.add((UnionBannerAd) loaded);
        }
        BannerPreloader.biddingCache.put(7L, bidding);
        UnionBannerAd waterfall = (UnionBannerAd) rec.loaded.get(3);
        BannerPreloader.waterfallCache.put(7L, new Vector<>(Arrays.asList(waterfall)));

        // After marking, loss notifications are sent for indexes 0 and 1 against the waterfall ad.
        // Only one notice, for b2, reaches the ad server. The cleaner then leaves b1 as the only
        // bidding ad and does not touch the waterfall pool.
        AdCacheHelper.handleBannerBiddingCache(7);
        BiddingReporter.sendBannerLossNotification(7, 0, waterfall);
        BiddingReporter.sendBannerLossNotification(7, 1, waterfall);
        AdCacheCleaner.removeUnmarkedBannerAds(7);

        assertEquals(Arrays.asList(bidding.get(0)), BannerPreloader.biddingCache.get(7L));
        assertEquals(Arrays.asList(waterfall), BannerPreloader.waterfallCache.get(7L));
        assertEquals(Arrays.asList("gdt b2 loss 100 1 gdt"), AdServer.notices);
    }

    @Test
    public void aMarkedAdThatExpiredIsDroppedToo() {
        // Validity is false, so even after marking the ad is removed and the pool ends empty.
        UnionTestSupport.CachedAd expired = ad(7, "a", "gdt", "9", false);
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(expired)));

        AdCacheHelper.handleBiddingCache(7);
        AdCacheCleaner.removeUnmarkedBiddingAds(7);

        assertTrue(UnionAdManagerImpl.rewardVideoAdCacheMap.get(7L).isEmpty());
    }

    @Test
    public void timedBiddingKeepsOnlyItsPriorityAds() {
        // Neither ad is flagged beforehand. Marking keeps only the head ad x, and the cleaner
        // removes y.
        UnionAdManagerImpl.newBiddingCache.put(7L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(
                ad(7, "x", "gdt", "5", true), ad(7, "y", "tt", "4", true))));

        AdCacheHelper.handleNewBiddingCache(7);
        AdCacheCleaner.removeUnmarkedNewBiddingAds(7);

        assertEquals(Arrays.asList("x"), units(UnionAdManagerImpl.newBiddingCache.get(7L)));
    }

    @Test
    public void showingAnAdPopsItFromThePoolItCameFrom() {
        // wfSwitch "3" makes this a multi-tier ad held in rewardVideoAdList, which
        // removeTopRewardAd empties. removeFirstRewardAd takes w out of slot 7's rewardVideoAdMap
        // and leaves n.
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

        // After clearing, getCacheStatus(7) gives "1" with both pools gone. The configuration
        // reload sends ad_reload_config and then black_wifi_list.
        AdCacheCleaner.clearAllCache();

        assertEquals("1", AdCacheHelper.getCacheStatus(7));
        assertEquals(Arrays.asList("ad_reload_config", "black_wifi_list"), union.eventNames());
    }
}
