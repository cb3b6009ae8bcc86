/*
 * Tests how WaterfallCacheUtils builds the layer lists that load requests walk for the waterfall,
 * other-ad, bidding, retry and banner paths. Slot 7 has three layers: g1, t1 and k1 at positions 0
 * to 2, with cpm 30, 20 and 10. The bidding slot is 900. Each test seeds the reward or banner
 * cache with ads whose wfSort names a layer, or sets requestSeq, then checks which layers remain,
 * always in configuration order.
 */
package com.lannevel.union.sdk.cache;

import static com.lannevel.union.sdk.cache.UnionTestSupport.ad;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.draw.AdInfo;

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
public class WaterfallCacheUtilsTest {
    private UnionTestSupport union;
    private List<AdSetting.Data.As.Wf.So> layers;

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"bid_sid\":900,\"lcn\":2,\"lrqc\":15,"
                + "\"wf\":[{\"sid\":7,\"rc\":1,\"cs\":2,\"so\":[{\"id\":\"gdt\",\"si\":\"g1\",\"pos\":0,\"cpm\":\"30\"},"
                + "{\"id\":\"tt\",\"si\":\"t1\",\"pos\":1,\"cpm\":\"20\"},{\"id\":\"ks\",\"si\":\"k1\",\"pos\":2,\"cpm\":\"10\"}]}]}");
        // The layers are parsed from the configuration once per test and passed to every fill
        // call.
        layers = AdTool.getAdTool().getAdxManager().getSoList(7);
    }

    @After
    public void tearDown() {
        union.stop();
    }

    private static List<String> units(List<AdSetting.Data.As.Wf.So> list) {
        List<String> units = new ArrayList<>();
        for (AdSetting.Data.As.Wf.So so : list) {
            units.add(so.getSi());
        }
        return units;
    }

    /**
     * A cpm of 25 sits between t1 and k1. wfSort names the layer the ad came from.
     */
    private static UnionRewardVideoAd cached(String wfSort) {
        UnionTestSupport.CachedAd ad = ad(7, "c", "gdt", "25", true);
        ad.getAdInfo().setWfSort(wfSort);
        return ad;
    }

    @Test
    public void layerListStopsAboveTheLayerOfTheCachedAd() {
        // With nothing cached, all three layers are listed.
        WaterfallCacheUtils.fillWfCache(7, 1, layers);
        assertEquals(Arrays.asList("g1", "t1", "k1"), units(UnionAdManagerImpl.wfSoCache.get(7L)));

        // An ad cached from layer 2 cuts the list to the layers above it, g1 and t1. The same
        // Vector is refilled in place, not replaced, as assertSame checks.
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, new Vector<>(Arrays.asList(cached("2"))));
        Vector<AdSetting.Data.As.Wf.So> same = UnionAdManagerImpl.wfSoCache.get(7L);
        WaterfallCacheUtils.fillWfCache(7, 1, layers);
        assertEquals(Arrays.asList("g1", "t1"), units(UnionAdManagerImpl.wfSoCache.get(7L)));
        assertSame(same, UnionAdManagerImpl.wfSoCache.get(7L));

        // With 0 instead of 1 as the second argument and the same cached ad, only g1 is left.
        WaterfallCacheUtils.fillWfCache(7, 0, layers);
        assertEquals(Arrays.asList("g1"), units(UnionAdManagerImpl.wfSoCache.get(7L)));
    }

    @Test
    public void endSortMovesUpOnceTheCacheHoldsMoreThanTheRequestCount() {
        // Nothing cached gives -1, and one ad from layer 2 gives 2. A second ad makes the cache
        // exceed the configured "rc" of 1, so the end moves up to 1, while getOtherAdEndSort still
        // gives 2.
        assertEquals(-1, WaterfallCacheUtils.getWfEndSort(7));
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, new Vector<>(Arrays.asList(cached("2"))));
        assertEquals(2, WaterfallCacheUtils.getWfEndSort(7));
        UnionAdManagerImpl.rewardVideoAdMap.get(7L).add(cached("2"));
        assertEquals(1, WaterfallCacheUtils.getWfEndSort(7));
        assertEquals(2, WaterfallCacheUtils.getOtherAdEndSort(7));
    }

    @Test
    public void afterALowCpmStreakOnlyCheapLayersAreRequested() {
        // With requestSeq at 2, equal to the configured "lcn", both the waterfall and other-ad
        // lists hold only the cheapest layer, k1.
        UnionAdManagerImpl.requestSeq = 2;
        WaterfallCacheUtils.fillWfCache(7, 1, layers);
        assertEquals(Arrays.asList("k1"), units(UnionAdManagerImpl.wfSoCache.get(7L)));
        WaterfallCacheUtils.fillOtherAdCache(7, layers);
        assertEquals(Arrays.asList("k1"), units(UnionAdManagerImpl.thirdPartySoCache.get(7L)));
    }

    @Test
    public void biddingLayersReachDownToTheBestCachedBid() {
        // Bidding layers are stored under slot 900. With no cached bid all three are listed. A
        // cached bid with cpm 20 limits the list to layers down to t1, whose cpm is also 20.
        WaterfallCacheUtils.fillBiddingCache(layers);
        assertEquals(Arrays.asList("g1", "t1", "k1"), units(UnionAdManagerImpl.biddingSoCache.get(900L)));

        UnionAdManagerImpl.rewardVideoAdMap.put(900L, new Vector<>(Arrays.<UnionRewardVideoAd>asList(ad(900, "b", "gdt", "20", true))));
        WaterfallCacheUtils.fillBiddingCache(layers);
        assertEquals(Arrays.asList("g1", "t1"), units(UnionAdManagerImpl.biddingSoCache.get(900L)));
    }

    @Test
    public void retryAndBannerListsFollowTheirCaches() {
        // The retry list is empty while slot 7 has no cached ad. It lists all three layers once an
        // ad from layer 0 is cached.
        WaterfallCacheUtils.fillWfRetryCache(7, layers);
        assertEquals(0, UnionAdManagerImpl.retrySoCache.get(7L).size());
        UnionAdManagerImpl.rewardVideoAdMap.put(7L, new Vector<>(Arrays.asList(cached("0"))));
        WaterfallCacheUtils.fillWfRetryCache(7, layers);
        assertEquals(Arrays.asList("g1", "t1", "k1"), units(UnionAdManagerImpl.retrySoCache.get(7L)));

        // The banner list depends on banner bidding ads with wfSort "1". None gives all 3 layers,
        // one gives g1 and t1, and two give g1.
        assertEquals(3, WaterfallCacheUtils.buildBannerWfList(layers, 7).size());
        BannerPreloader.biddingCache.put(7L, new Vector<>(Arrays.<UnionBannerAd>asList(new Banner("1"))));
        assertEquals(Arrays.asList("g1", "t1"), units(WaterfallCacheUtils.buildBannerWfList(layers, 7)));
        BannerPreloader.biddingCache.get(7L).add(new Banner("1"));
        assertEquals(Arrays.asList("g1"), units(WaterfallCacheUtils.buildBannerWfList(layers, 7)));
    }

    /** A cached banner ad. */
    private static final class Banner implements UnionBannerAd {
        private final AdInfo info = new AdInfo(7, "b", "gdt");

        Banner(String wfSort) {
            info.setWfSort(wfSort);
        }

        @Override public AdInfo getAdInfo() { return info; }
        @Override public boolean isValid() { return true; }
        @Override public String getCacheTime() { return "1"; }
        @Override public String getWfSort() { return info.getWfSort(); }
    }
}
