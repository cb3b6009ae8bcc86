package com.lannevel.union.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MultiRewardLoaderTest {
    private UnionTestSupport union;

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
        assertEquals(2, UnionAdManagerImpl.rewardVideoAdList.size());
        assertEquals("3", UnionAdManagerImpl.rewardVideoAdList.get(0).getAdInfo().getSourceType());
        assertFalse(MultiRewardLoader.fetching);

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(2, UnionAdManagerImpl.rewardVideoAdList.size());
    }

    @Test
    public void aSourceWithNoLoaderEndsTheFetchWithNothingCached() throws Exception {
        start("[{\"id\":\"zz\",\"si\":\"m1\",\"vt\":30}]");

        MultiRewardLoader.fetchMultiRewardVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(0, UnionAdManagerImpl.rewardVideoAdList.size());
        assertFalse(MultiRewardLoader.fetching);
    }
}
