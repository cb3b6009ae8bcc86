/*
 * Tests BiddingManager's timed bidding round for slot 7. The round has three parts: a countdown
 * run by the main looper, bid requests to the two "ssp" units in the slot's "nbso" list, and loss
 * reporting that prunes the pool. Bid prices come from AdServer.ecpm, and loss notices are read
 * back from AdServer.notices. BiddingManager is a single shared instance, so its countdown is
 * paused in both setUp and tearDown. Each test also starts from the emptied caches and
 * collectedAds of UnionTestSupport.
 */
package com.lannevel.union.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;

import adnetwork.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BiddingManagerTest {
    private UnionTestSupport union;
    private int finished;

    @Before
    public void setUp() throws Exception {
        // The "brc" block names slot 7. The tests expect one round to end within 3 s of looper
        // time, and no further round until the countdown is paused and started again.
        union = new UnionTestSupport("{\"appid\":{\"ssp\":\"bd1\"},\"nbcs\":1,"
                + "\"brc\":{\"bst\":1,\"bbt\":3,\"brt\":0,\"bmc\":1,\"sid\":7},"
                + "\"wf\":[{\"sid\":7,\"nbso\":[{\"id\":\"ssp\",\"si\":\"bid-first\",\"vt\":30},{\"id\":\"ssp\",\"si\":\"bid-second\",\"vt\":30}]}]}");
        BiddingManager.getInstance().pauseCountDown();
    }

    @After
    public void tearDown() {
        BiddingManager.getInstance().pauseCountDown();
        union.stop();
    }

    /**
     * Each finished round increments finished, so the tests count rounds through this field.
     */
    private void startCountDown() {
        BiddingManager.getInstance().startRandomCountDown(() -> finished++);
    }

    @Test
    public void aTimedRoundCountsDownBidsAndTellsTheLosers() throws Exception {
        AdServer.ecpm.put("bid-first", 900);
        AdServer.ecpm.put("bid-second", 500);
        union.startBaidu();
        startCountDown();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, finished);

        // The pool is registered as slot 7's newBiddingCache. That way handleNewBiddingCache and
        // reportBiddingResults work on the ads loaded here.
        final List<UnionRewardVideoAd> pool = new Vector<>();
        UnionAdManagerImpl.newBiddingCache.put(7L, pool);
        // One bid is requested per configured nbso entry, in configuration order. onLoad appends
        // each filled ad to the pool, so both ads are present after the looper idles.
        for (AdSetting.Data.As.Wf.Bso bso : AdTool.getAdTool().getAdxManager().getBsoListNew(7)) {
            BiddingManager.getInstance().requestBidding(new UnionAdSlot.Builder().setSlotId(7).build(), bso,
                    new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                        @Override public void onError(int code, String msg) { }
                        @Override public void onLoad(UnionRewardVideoAd ad) { pool.add(ad); }
                    }, null, true);
        }
        ShadowLooper.idleMainLooper();
        assertEquals(2, pool.size());
        assertEquals("2", pool.get(0).getAdInfo().getSourceType());
        UnionRewardVideoAd second = pool.get(1);

        // Marking and then reporting keeps bid-first (900) over bid-second (500). The loser is
        // flagged as bidding ended and named in third_bidding_loss. A single notice goes to the ad
        // server carrying the winning price 900. collectedAds ends empty.
        AdCacheHelper.handleNewBiddingCache(7);
        BiddingManager.getInstance().reportBiddingResults();

        assertEquals(1, pool.size());
        assertEquals("bid-first", pool.get(0).getAdInfo().getUnitId());
        assertTrue(second.getAdInfo().isBiddingEnded());
        assertEquals("bid-second", union.awaitEvent("third_bidding_loss").getString("compare_unitId"));
        assertEquals(Arrays.asList("ssp bid-second loss 203 900 9"), AdServer.notices);
        assertTrue(BiddingManager.getInstance().collectedAds.isEmpty());
    }

    @Test
    public void aFailedReportRunLeavesNoAdsToTheNextRun() {
        // The CachedAd with null AdInfo makes this run fail. The next run must not see that ad:
        // the unmarked ad x is removed and collectedAds is still empty afterwards.
        UnionAdManagerImpl.newBiddingCache.put(7L, new Vector<UnionRewardVideoAd>(Arrays.asList(new UnionTestSupport.CachedAd(null, true))));
        BiddingManager.getInstance().reportBiddingResults();

        UnionAdManagerImpl.newBiddingCache.put(7L, new Vector<UnionRewardVideoAd>(Arrays.asList(UnionTestSupport.ad(7, "x", "gdt", "5", true))));
        BiddingManager.getInstance().reportBiddingResults();
        assertTrue(UnionAdManagerImpl.newBiddingCache.get(7L).isEmpty());
        assertTrue(BiddingManager.getInstance().collectedAds.isEmpty());
    }

    @Test
    public void theCountDownStopsAfterTheConfiguredRoundsUntilAShowResetsIt() {
        startCountDown();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // A second start after a finished round runs no further round, so finished stays at 1.
        startCountDown();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, finished);

        // Pausing 500 ms into a new round and then idling 3 s must not finish it.
        BiddingManager.getInstance().pauseCountDown();
        startCountDown();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        BiddingManager.getInstance().pauseCountDown();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(1, finished);

        // After the pauses, a fresh start runs a full round and finished reaches 2.
        startCountDown();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(2, finished);
    }
}
