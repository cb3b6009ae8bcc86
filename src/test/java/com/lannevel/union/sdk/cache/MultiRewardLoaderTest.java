/*
 * Tests MultiRewardLoader.fetchMultiRewardVideo on the slot named by "other_sid" (600). The fetch
 * walks the slot's "dso" tiers and caches filled reward ads in rewardVideoAdList and full-screen
 * ads in fullScreenVideoAdList. Each test builds its own configuration through start, with "vmcs"
 * 2 and a given tier list. AdServer.noFill makes chosen units return no ad. After the main looper
 * is idled, fetching must be false again, otherwise a later fetch would be blocked.
 */
package com.lannevel.union.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lannevel.union.sdk.draw.AdInfo;

import adnetwork.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiRewardLoaderTest {
    private UnionTestSupport union;

    /**
     * Only source vv has an app id. A tier with id zz therefore has no loader.
     */
    private void start(String dso) throws Exception {
        union = new UnionTestSupport("{\"appid\":{\"vv\":\"vv1\"},\"other_sid\":600,"
                + "\"wf\":[{\"sid\":600,\"vmcs\":2,\"dso\":" + dso + "}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    @Test
    public void prefetchFillsTheMultiTierListUpToItsSize() throws Exception {
        start("[{\"id\":\"vv\",\"si\":\"m1\",\"vt\":30},{\"id\":\"vv\",\"si\":\"m2\",\"vt\":30}]");

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        // Two filled tiers give two ads, which is the list size of 2, and the first has source
        // type "3". A second fetch adds nothing because the list is already full.
        assertEquals(2, UnionAdManagerImpl.rewardVideoAdList.size());
        assertEquals("3", UnionAdManagerImpl.rewardVideoAdList.get(0).getAdInfo().getSourceType());
        assertFalse(MultiRewardLoader.fetching);

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(2, UnionAdManagerImpl.rewardVideoAdList.size());
    }

    @Test
    public void eachTierRecordsTheSlotAsItWasWhenThatTierWasRequested() throws Exception {
        start("[{\"id\":\"vv\",\"si\":\"r1\",\"vt\":30},{\"id\":\"vv\",\"si\":\"m2\",\"vt\":30},"
                + "{\"id\":\"zz\",\"si\":\"m3\",\"vt\":30},{\"id\":\"vv\",\"si\":\"f1\",\"vt\":5,\"vat\":\"fs\"}]");
        // m2 gets no fill and m3 has no loader, so the only reward ad is r1 and the only
        // full-screen ad is f1 from its "vat" "fs" tier. Each ad keeps its own tier's values: r1
        // has "0" and 30, f1 has "1" and 5. ad_fill names r1.
        AdServer.noFill.add("m2");

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(1, UnionAdManagerImpl.rewardVideoAdList.size());
        AdInfo reward = UnionAdManagerImpl.rewardVideoAdList.get(0).getAdInfo();
        assertEquals(Arrays.asList("r1", "0", 30), Arrays.asList(reward.getUnitId(), reward.getIsFs(), reward.getValidTime()));
        AdInfo fullScreen = UnionAdManagerImpl.fullScreenVideoAdList.get(0).getAdInfo();
        assertEquals(Arrays.asList("f1", "1", 5), Arrays.asList(fullScreen.getUnitId(), fullScreen.getIsFs(), fullScreen.getValidTime()));
        assertEquals("r1", union.awaitEvent("ad_fill").getString("unitId"));
    }

    @Test
    public void aFullScreenTierEndsTheFetchWhetherItFillsOrNot() throws Exception {
        start("[{\"id\":\"vv\",\"si\":\"f1\",\"vt\":30,\"vat\":\"fs\"}]");
        // The full-screen tier is the only one. Without fill the fetch still ends. Once fill is
        // allowed again, a second fetch caches one full-screen ad and also ends.
        AdServer.noFill.add("f1");
        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertFalse(MultiRewardLoader.fetching);

        AdServer.noFill.clear();
        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(1, UnionAdManagerImpl.fullScreenVideoAdList.size());
        assertFalse(MultiRewardLoader.fetching);
    }

    @Test
    public void aSourceWithNoLoaderEndsTheFetchWithNothingCached() throws Exception {
        // The only tier cannot be loaded, so the fetch ends with an empty list instead of staying
        // in progress.
        start("[{\"id\":\"zz\",\"si\":\"m1\",\"vt\":30}]");

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(0, UnionAdManagerImpl.rewardVideoAdList.size());
        assertFalse(MultiRewardLoader.fetching);
    }
}
