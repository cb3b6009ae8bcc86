/*
 * Drives AdEventReporter's static report calls against a UnionTestSupport harness, which is built
 * from a JSON config and collects each posted event, then checks event names, their order and
 * their fields. The config supplies is_tf, the bidding slot id 900, lcpc 5 and a waterfall entry
 * for slot 7 with lcpm 30 and acpm 12.5, and several assertions trace straight back to those
 * numbers. Each test gets a fresh harness in setUp and stops it in tearDown. Some tests also read
 * static state on UnionAdManagerImpl and BaiduAdHelper that the reporter changes.
 */
package com.lannevel.union.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;
import com.lannevel.union.sdk.cache.UnionTestSupport;
import com.lannevel.union.sdk.draw.AdInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdEventReporterTest {
    /**
     * Recreated for every test; it records each event the reporter sends, so eventNames and
     * awaitEvent can inspect them.
     */
    private UnionTestSupport union;

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"is_tf\":\"1\",\"bid_sid\":900,\"lcpc\":5,"
                + "\"wf\":[{\"sid\":7,\"lcpm\":30,\"acpm\":12.5}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    /**
     * Builds a filled ad for slot 7, unit u1, source ssp, with waterfall switch 1 and sort 2, so
     * callers differ only in cpm.
     */
    private static AdInfo loaded(String cpm) {
        AdInfo info = new AdInfo(7, "u1", "ssp");
        info.setCpm(cpm);
        info.setWfSwitch("1");
        info.setWfSort("2");
        info.setPackageName("com.example.game");
        return info;
    }

    @Test
    public void lifecycleEventsReachTheReportServerWithTheirFields() throws Exception {
        AdInfo info = loaded("3.50");
        info.setFetchCost(120);
        AdEventReporter.reportFill(info);
        // Resetting the fetch cost to 0 keeps resp_time off every later event, and the ad_show
        // check below relies on that.
        info.setFetchCost(0);
        AdEventReporter.reportShow(info);
        AdEventReporter.reportClick(info);
        AdEventReporter.reportDownloadFinished(info);
        AdEventReporter.reportExposure(info, 1500);
        AdEventReporter.reportClose(info);

        // Each report method sends exactly one event, and the events arrive in call order.
        assertEquals(Arrays.asList("ad_fill", "ad_show", "ad_click", "ad_download_finished", "ad_exposure", "ad_close"),
                union.eventNames());
        JSONObject fill = union.awaitEvent("ad_fill");
        assertEquals("7", fill.getString("slot_id"));
        assertEquals("u1", fill.getString("unitId"));
        assertEquals("ssp", fill.getString("source"));
        assertEquals("3.50", fill.getString("cpm"));
        assertEquals("2", fill.getString("wf_sort"));
        // is_tf is never set on the ad; its value comes from the harness config.
        assertEquals("1", fill.getString("is_tf"));
        assertEquals("com.example.game", fill.getString("download_pkg_name"));
        assertEquals("120", fill.getString("resp_time"));
        assertFalse(union.awaitEvent("ad_show").has("resp_time"));
        assertEquals("1500", union.awaitEvent("ad_exposure").getString("exposure_time"));
    }

    @Test
    public void slotIsReportedOnlyForAPlainSlot() throws Exception {
        // Slot 900 equals the config's bid_sid, so no ad_slot event is sent for it, and only the
        // adx slot shows up below.
        AdEventReporter.reportSlot(new UnionAdSlot.Builder().setSlotId(900).setUnitId("ub").build(), "gdt");
        UnionAdSlot adx = new UnionAdSlot.Builder().setSlotId(7).setUnitId("u2").setRpm("8").build();
        adx.setCpm("2");
        AdEventReporter.reportSlot(adx, "adx");

        assertEquals(Arrays.asList("ad_slot"), union.eventNames());
        JSONObject slot = union.awaitEvent("ad_slot");
        // The event carries the slot's rpm of 8, not the cpm of 2 set on it.
        assertEquals("8", slot.getString("cpm"));
        assertEquals("adx", slot.getString("source"));
    }

    @Test
    public void shownWaterfallSlotsAreQueuedAndSentTogetherOnce() throws Exception {
        UnionAdSlot first = new UnionAdSlot.Builder().setSlotId(7).setUnitId("a").build();
        UnionAdSlot second = new UnionAdSlot.Builder().setSlotId(7).setUnitId("b").build();
        UnionAdSlot bidding = new UnionAdSlot.Builder().setSlotId(7).setUnitId("c").build();
        // Switch 2 marks a bidding slot, which is sent at once as its own ad_real_slot instead of
        // being queued with the waterfall slots.
        bidding.setWf_switch("2");
        AdEventReporter.cacheSlot(first, "gdt", true);
        AdEventReporter.cacheSlot(second, "tt", true);
        AdEventReporter.cacheSlot(bidding, "ks", true);
        AdEventReporter.reportRealSlotUnion(first);
        // The second call finds the slot 7 queue already emptied, so it sends nothing more.
        AdEventReporter.reportRealSlotUnion(first);

        assertEquals(Arrays.asList("ad_real_slot", "ad_real_slot_union"), union.eventNames());
        assertEquals("c", union.awaitEvent("ad_real_slot").getString("unitId"));
        // Unit ids are joined in caching order with a comma after each one, which gives the
        // trailing comma.
        assertEquals("a,b,", union.awaitEvent("ad_real_slot_union").getString("unitId_list"));
        assertTrue(UnionAdManagerImpl.slotAdMap.get(7L).isEmpty());
    }

    @Test
    public void biddingCompareUsesTheSlotsLowestCpmForAPlaceholderPrice() throws Exception {
        // The losing competitor has cpm 1 and source gdt, but the reported compare_cpm is the
        // config's lcpm of 30; compare_source still comes from the competitor.
        AdEventReporter.reportBiddingCompare("ssp", 7, loaded("9"), UnionTestSupport.ad(7, "lose", "gdt", "1", true), "third_bidding_loss");
        AdEventReporter.reportBiddingCompare("ssp", 7, loaded("9"), null, "third_bidding_win");

        JSONObject loss = union.awaitEvent("third_bidding_loss");
        assertEquals("30", loss.getString("compare_cpm"));
        assertEquals("gdt", loss.getString("compare_source"));
        assertEquals("ssp", loss.getString("third_bidding_source"));
        // With no competitor passed, the win event takes the config's acpm of 12.5.
        assertEquals("12.5", union.awaitEvent("third_bidding_win").getString("compare_cpm"));
    }

    @Test
    public void sceneThreeImpressionsCountLowCpmStreaksAndSetBaiduTargeting() throws Exception {
        AdInfo low = loaded("4");
        low.setScene(3);
        low.setSource("gdt");
        // cpm 4 is below the configured lcpc of 5, so each scene 3 impression adds one to
        // requestSeq: two calls give 2 and set the targeting codes to 3 and 400.
        AdEventReporter.reportImpress(low);
        AdEventReporter.reportImpress(low);
        assertEquals(2, UnionAdManagerImpl.requestSeq);
        assertEquals("3", BaiduAdHelper.dspCode);
        assertEquals("400", BaiduAdHelper.ecpmCode);

        AdInfo high = loaded("6");
        high.setScene(3);
        // cpm 6 is above lcpc, so this impression resets the streak to 0.
        AdEventReporter.reportImpress(high);
        assertEquals(0, UnionAdManagerImpl.requestSeq);
        assertNotNull(union.awaitEvent("ad_impress"));
    }

    @Test
    public void aMissingGdtRewardAdIsReportedAsNotShown() throws Exception {
        // A null ad still produces an ad_no_show event, tagged with source gdt.
        AdEventReporter.reportGdtNoShow(null);
        assertEquals("gdt", union.awaitEvent("ad_no_show").getString("source"));
    }

    @Test
    public void cacheTimeoutCarriesTheAdsAge() throws Exception {
        AdEventReporter.reportCacheTimeout(UnionTestSupport.ad(7, "u1", "tt", "2", false));
        // An argument that is not an ad still sends ad_cache_timeout, but with an empty params
        // object, as the last assertion checks.
        AdEventReporter.reportCacheTimeout("not an ad");

        List<String> names = union.eventNames();
        assertEquals(Arrays.asList("ad_cache_timeout", "ad_cache_timeout"), names);
        JSONObject first = union.events().get(0).getJSONObject("params");
        assertEquals("42", first.getString("cache_time"));
        assertEquals("tt", first.getString("source"));
        assertEquals(0, union.events().get(1).getJSONObject("params").length());
    }
}
