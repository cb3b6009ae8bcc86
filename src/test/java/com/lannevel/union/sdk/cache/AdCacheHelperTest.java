/*
 * Checks how AdCacheHelper reads and prunes the static ad pools in UnionAdManagerImpl: dropping
 * expired ads with timeout events, cache status codes, best cached ad, high offset, high-price
 * request rules and buffered slots. setUp's config names a high slot 500, a bidding slot 900, an
 * other-scene slot 600 and hmpc 20. It also gives slot 7 three sources at falling prices: gdt 30,
 * tt 20, ks 10. Tests fill pools with UnionTestSupport.ad stubs, whose last argument sets
 * validity, then call AdCacheHelper and check the pools, return values and events.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionTestSupport.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.sdk.api.SplashAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.lannevel.union.sdk.impl.FullScreenVideoAdImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class AdCacheHelperTest {
    private UnionTestSupport union;

    @Before
    public void setUp() throws Exception {
        // Slots 500, 900 and 600 reappear below as pool keys; slot 7's sources at positions 0, 1
        // and 2 make up the list getHighOffset scans.
        union = new UnionTestSupport("{\"high_sid\":500,\"bid_sid\":900,\"other_sid\":600,\"hmpc\":20,"
                + "\"wf\":[{\"sid\":7,\"acpm\":10,\"rc\":1,\"bf\":true,"
                + "\"so\":[{\"id\":\"gdt\",\"si\":\"g1\",\"pos\":0,\"cpm\":\"30\"},{\"id\":\"tt\",\"si\":\"t1\",\"pos\":1,\"cpm\":\"20\"},"
                + "{\"id\":\"ks\",\"si\":\"k1\",\"pos\":2,\"cpm\":\"10\"}]}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    /**
     * Pools are Vectors so AdCacheHelper can remove expired ads from them in place.
     */
    private static List<UnionRewardVideoAd> pool(UnionRewardVideoAd... ads) {
        return new Vector<>(Arrays.asList(ads));
    }

    @Test
    public void validityCheckPrunesExpiredAdsAndReportsTheirTimeout() throws Exception {
        UnionRewardVideoAd valid = ad(7, "u1", "gdt", "5", true);
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, pool(valid, ad(7, "u2", "tt", "8", false)));

        // The check also removes the expired u2 from the same list and reports one
        // ad_cache_timeout for it.
        assertTrue(AdCacheHelper.hasValidCache(7));
        assertEquals(Arrays.asList(valid), UnionAdManagerImpl.rewardVideoAdMap.get(7L));
        assertEquals(Arrays.asList("ad_cache_timeout"), union.eventNames());
        assertEquals("u2", union.awaitEvent("ad_cache_timeout").getString("unitId"));
    }

    @Test
    public void aPoolWithNothingValidLeftReportsAShowTimeoutForItsFormerHead() throws Exception {
        // Slot 600 is the config's other_sid; both of its ads are expired.
        UnionAdManagerImpl.rewardVideoAdMap.put(600L, pool(ad(600, "h", "gdt", "5", false), ad(600, "t", "tt", "4", false)));

        assertFalse(AdCacheHelper.hasValidOtherSceneCache());
        assertTrue(UnionAdManagerImpl.rewardVideoAdMap.get(600L).isEmpty());
        // Each expired ad gives an ad_cache_timeout, then one ad_show_timeout names "h", the ad
        // that was at the head.
        assertEquals(Arrays.asList("ad_cache_timeout", "ad_cache_timeout", "ad_show_timeout"), union.eventNames());
        assertEquals("h", union.awaitEvent("ad_show_timeout").getString("unitId"));
    }

    @Test
    public void aValidAdBehindAnExpiredOneIsFound() throws Exception {
        // The expired splash is ahead of the valid one, so a check of the head alone would fail.
        UnionAdManagerImpl.adCacheMap.put(7L, new Vector<>(Arrays.<UnionSplashAd>asList(new Splash(false), new Splash(true))));

        assertTrue(AdCacheHelper.pruneNewBiddingCache(7));
        assertEquals(1, UnionAdManagerImpl.adCacheMap.get(7L).size());

        // The first draw ad overrides isValid to false; the second keeps the class's own isValid,
        // and only it is left afterwards.
        UnionAdManagerImpl.slotAdCacheMap.put(7L, new Vector<>(Arrays.<UnionDrawVideoAd>asList(new DrawVideoAdImpl((LiquidDrawVideoAd) null, null, null) {
            @Override public boolean isValid() { return false; }
        }, new DrawVideoAdImpl((LiquidDrawVideoAd) null, null, null))));
        assertTrue(AdCacheHelper.pruneSlotCache(new UnionAdSlot.Builder().setSlotId(7).build()));
        assertEquals(1, UnionAdManagerImpl.slotAdCacheMap.get(7L).size());
    }

    @Test
    public void cacheStatusTellsNoneExpiredAndCheapBiddingApart() {
        // Nothing cached anywhere gives status "1".
        assertEquals("1", AdCacheHelper.getCacheStatus(7));

        // A valid bidding ad at 9 gives "3"; raised to 11 it gives "", with slot 7's acpm of 10
        // between the two.
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, pool(ad(7, "b", "gdt", "9", true)));
        assertEquals("3", AdCacheHelper.getCacheStatus(7));

        UnionAdManagerImpl.rewardVideoAdCacheMap.get(7L).get(0).getAdInfo().setCpm("11");
        assertEquals("", AdCacheHelper.getCacheStatus(7));

        ((UnionTestSupport.CachedAd) UnionAdManagerImpl.rewardVideoAdCacheMap.get(7L).get(0)).valid = false;
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, pool(ad(7, "w", "tt", "2", false)));
        assertEquals("2", AdCacheHelper.getCacheStatus(7));
    }

    @Test
    public void theHighPricePoolCountsAsCache() {
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, pool(ad(7, "b", "gdt", "9", true)));
        // A valid ad at 40 in high slot 500 makes the status "" even though slot 7's own bidding
        // ad is only 9.
        UnionAdManagerImpl.rewardVideoAdCache.put(500L, pool(ad(500, "h", "gdt", "40", true)));

        assertEquals("", AdCacheHelper.getCacheStatus(7));
    }

    @Test
    public void bestCachedAdIsTheHighestHeadOfAllPools() {
        // With every pool empty there is no best ad.
        assertNull(AdCacheHelper.getBestCachedAdInfo(7));
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, pool(ad(7, "own", "gdt", "12", true)));
        UnionAdManagerImpl.rewardVideoAdCache.put(500L, pool(ad(500, "high", "tt", "25", true)));
        UnionAdManagerImpl.rewardVideoAdMap.put(900L, pool(ad(900, "bid", "ks", "18", true)));

        // The pool heads are 12, 25 and 18, so the 25 in high slot 500 wins.
        AdInfo best = AdCacheHelper.getBestCachedAdInfo(7);
        assertEquals("high", best.getUnitId());
    }

    @Test
    public void highOffsetIsTheFirstLayerNotAboveTheHighPriceCache() {
        // With no high-price cache the offset is 3, the source count; a cached 20 gives 1 because
        // gdt at 30 is above it and tt at 20, index 1, is the first not above.
        assertEquals(3, AdCacheHelper.getHighOffset(7, AdTool.getAdTool().getAdxManager().getSoList(7)));
        UnionAdManagerImpl.rewardVideoAdCache.put(7L, pool(ad(7, "h", "gdt", "20", true)));
        assertEquals(1, AdCacheHelper.getHighOffset(7, AdTool.getAdTool().getAdxManager().getSoList(7)));
    }

    @Test
    public void highOffsetFallsBackToTheHighPriceFullScreenCache() {
        FullScreenVideoAdImpl fullScreen = new FullScreenVideoAdImpl(null, "gdt");
        fullScreen.setAdInfo(ad(7, "f", "gdt", "20", true).getAdInfo());
        // Only the full-screen pool holds the 20 here, and the offset is 1 as with the reward
        // pool.
        UnionAdManagerImpl.highestFullScreenVideoAdCache.put(7L, new Vector<UnionFullScreenVideoAd>(Arrays.asList(fullScreen)));
        assertEquals(1, AdCacheHelper.getHighOffset(7, AdTool.getAdTool().getAdxManager().getSoList(7)));
    }

    @Test
    public void highPriceRequestsNeedAHighValueUserAndRoomInTheHighPool() {
        // Against hmpc 20, "12" is refused and "20" allowed; after that the user counts as high
        // value, so even "1" is allowed.
        assertFalse(AdCacheHelper.canRequestHighPrice("12"));
        assertTrue(AdCacheHelper.canRequestHighPrice("20"));
        assertTrue(UnionAdManagerImpl.isHighValueUser);
        assertTrue(AdCacheHelper.canRequestHighPrice("1"));

        // Two ads already in high slot 500 block a further high-price request even at "30".
        UnionAdManagerImpl.rewardVideoAdCache.put(500L, pool(ad(500, "a", "gdt", "40", true), ad(500, "b", "gdt", "30", true)));
        assertFalse(AdCacheHelper.canRequestHighPrice("30"));
    }

    @Test
    public void aUnitCountsAsCachedOnlyInABufferedSlot() {
        // Slot 7 is the only waterfall entry (bf true); slot 600 isn't one, so u6 doesn't count
        // though its pool holds a valid ad.
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, pool(ad(7, "u1", "gdt", "5", true)));
        UnionAdManagerImpl.rewardVideoAdMap.put(600L, pool(ad(600, "u6", "gdt", "5", true)));

        assertTrue(AdCacheHelper.hasCachedAdSlot("u1"));
        assertFalse(AdCacheHelper.hasCachedAdSlot("u6"));
        assertFalse(AdCacheHelper.hasCachedAdSlot("none"));
    }

    /** A cached splash ad. */
    private static final class Splash implements UnionSplashAd {
        private final boolean valid;
        private final AdInfo info = new AdInfo(7, "s", "gdt");

        Splash(boolean valid) {
            this.valid = valid;
        }

        @Override public AdInfo getAdInfo() { return info; }
        @Override public boolean isValid() { return valid; }
        @Override public String getCacheTime() { return "1"; }
        @Override public SplashAd getBdSplashAd() { return null; }
        @Override public void setInteractionListener(InteractionListener listener) { }
    }
}
