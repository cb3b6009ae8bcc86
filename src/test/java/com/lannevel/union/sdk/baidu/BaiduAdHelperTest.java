/*
 * Exercises BaiduAdHelper's load, show, error, waterfall, bidding and install paths against the
 * fake AdServer network. setUp builds a UnionTestSupport from a config naming the ssp app id and a
 * waterfall for slot 7 with one gdt source. It then resets the process-wide SDK started flag by
 * reflection, calls initSdk and checks the ad_init event. Each test loads through BaiduAdHelper
 * with the shared Rec as listener, drains the main looper with idle, and drives the returned
 * network ad by show, click, close or skip. It then compares Rec's recorded calls with the event
 * names and params UnionTestSupport collected.
 */
package com.lannevel.union.sdk.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.cache.UnionTestSupport;
import com.lannevel.union.sdk.impl.FullScreenVideoAdImpl;
import com.lannevel.union.sdk.impl.InteractionAdImpl;
import com.lannevel.union.sdk.impl.RewardVideoAdImpl;
import com.lannevel.union.sdk.impl.SplashAdImpl;
import com.lannevel.union.sdk.waterfall.FeedWaterfall;

import adnetwork.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaiduAdHelperTest {
    /**
     * The test harness: it supplies the activity and gathers the reported events; tearDown stops
     * it.
     */
    private UnionTestSupport union;
    /**
     * Listener shared by all loads in a test; its calls and loaded lists keep arrival order, so
     * indexes follow load order.
     */
    private final Rec rec = new Rec();

    @Before
    public void setUp() throws Exception {
        // Slot 7's single gdt source (unit u-gdt) is what getSoList(7) returns in the waterfall
        // test.
        union = new UnionTestSupport("{\"appid\":{\"ssp\":\"ssp-app\"},\"wf\":[{\"sid\":7,\"lcpm\":2,\"acpm\":3,"
                + "\"so\":[{\"id\":\"gdt\",\"si\":\"u-gdt\",\"pos\":1,\"vt\":30,\"cpm\":\"4\"}]}]}");
        // The SDK start is process-wide: each test starts it afresh.
        Field started = BaiduAdHelper.class.getDeclaredField("sdkInitialized");
        // setAccessible lets the test write the field whatever its declared access.
        started.setAccessible(true);
        // Passing null as the target works because the field is static.
        started.set(null, false);
        BaiduAdHelper.initSdk(union.activity, "ssp-app", false);
        // Init must report source ssp and init_success "1", or every later load would run on a
        // failed start.
        JSONObject init = union.awaitEvent("ad_init");
        assertNotNull(init);
        assertEquals("ssp", init.getString("source"));
        assertEquals("1", init.getString("init_success"));
    }

    @After
    public void tearDown() {
        union.stop();
    }

    /**
     * Every test slot is slot 7 with cpm "3.00"; wfSwitch "1" gives an ordinary load, while "2"
     * makes it a bidding load whose cpm the network's price replaces.
     */
    static UnionAdSlot slot(String unitId, String wfSwitch) {
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(7).setUnitId(unitId).build();
        slot.setCpm("3.00");
        slot.setWf_switch(wfSwitch);
        return slot;
    }

    /**
     * Advances the Robolectric main looper by the given seconds and runs the tasks due by then;
     * idle(0) runs only what is already queued, such as load callbacks.
     */
    private static void idle(long seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void videoAdsLoadAndAnswerTheirShowClickRewardSkipAndClose() throws Exception {
        // Both loads are queued before one idle, so loaded index 0 is the reward ad and index 1
        // the full-screen ad.
        BaiduAdHelper.loadRewardVideoAd(slot("u-rw", "1"), rec, null, "", false);
        BaiduAdHelper.loadFullScreenVideoAd(slot("u-fs", "1"), rec, null, "", false);
        idle(0);
        RewardVideoAdImpl reward = (RewardVideoAdImpl) rec.loaded.get(0);
        FullScreenVideoAdImpl fullScreen = (FullScreenVideoAdImpl) rec.loaded.get(1);
        // A non-bidding load keeps the slot's own cpm.
        assertEquals("3.00", reward.getAdInfo().getCpm());
        // Interaction listeners go on before showing; otherwise show, click and the rest would
        // never reach rec.
        reward.setAdInteractionListener(rec);
        fullScreen.setAdInteractionListener(rec);

        BaiduAdHelper.showRewardVideo(reward.getBdRewardVideoAd());
        reward.getBdRewardVideoAd().click();
        // The 16 seconds idled after the click are what produce complete and reward:true ahead of
        // close in the expected list.
        idle(16);
        reward.getBdRewardVideoAd().close();
        BaiduAdHelper.showFullScreenVideo(fullScreen.getBdFullScreenVideoAd());
        // Only 3 seconds pass before skip, and no complete is expected for the full-screen ad.
        idle(3);
        fullScreen.getBdFullScreenVideoAd().skip();

        assertEquals(Arrays.asList("load:ssp", "load:ssp", "show", "click", "complete", "reward:true", "close", "show", "skip"),
                rec.calls);
        assertTrue(union.eventNames().containsAll(Arrays.asList("ad_fill", "ad_show", "ad_impress", "ad_click",
                "ad_complete", "ad_reward", "ad_close", "ad_exposure", "ad_skip")));
        // The reward event carries the unit id of the slot that loaded the reward ad.
        assertEquals("u-rw", union.awaitEvent("ad_reward").getString("unitId"));
    }

    @Test
    public void feedInterstitialAndSplashLoadAndAnswerTheirCallbacks() throws Exception {
        // Feed and interstitial listeners take lists of ads, so Rec's adapters are used; the
        // splash load is given a 3000 timeout.
        BaiduAdHelper.loadFeedAd2(slot("u-feed", "1"), rec.feed(), null, "", false);
        BaiduAdHelper.loadInteractionAd(slot("u-cp", "1"), rec.interstitial(), null, "", false);
        BaiduAdHelper.loadSplashAd(slot("u-sp", "1"), rec, null, "", 3000, false);
        idle(0);
        assertEquals(Arrays.asList("load:ssp", "load:ssp", "load:ssp"), rec.calls);
        // Index 0 holds the feed ad, so the interstitial and splash are at 1 and 2.
        InteractionAdImpl interstitial = (InteractionAdImpl) rec.loaded.get(1);
        SplashAdImpl splash = (SplashAdImpl) rec.loaded.get(2);
        interstitial.setInteractionListener(rec);
        splash.setInteractionListener(rec);

        BaiduAdHelper.showExpressInterstitial(interstitial.getBdExpressInterstitialAd(), interstitial.getAdInfo(), union.activity);
        interstitial.getBdExpressInterstitialAd().click();
        interstitial.getBdExpressInterstitialAd().close();
        splash.getBdSplashAd().show(new FrameLayout(union.activity));
        splash.getBdSplashAd().click();
        // Six idle seconds after the splash click yield timeover; the first three calls are the
        // loads, so subList(3, 9) holds the rest.
        idle(6);

        assertEquals(Arrays.asList("show", "click", "close", "show", "click", "timeover"), rec.calls.subList(3, 9));
        assertTrue(union.eventNames().containsAll(Arrays.asList("ad_fill", "ad_impress", "ad_click", "ad_close", "ad_timeover")));
    }

    @Test
    public void aMissingSlotOrNoFillReachesTheListenerAsAnError() throws Exception {
        // A null slot fails at once without idling; the full-screen loader reports 60006 while the
        // other four report 60001.
        BaiduAdHelper.loadFeedAd2(null, rec.feed(), null, "", false);
        BaiduAdHelper.loadFullScreenVideoAd(null, rec, null, "", false);
        BaiduAdHelper.loadInteractionAd(null, rec.interstitial(), null, "", false);
        BaiduAdHelper.loadRewardVideoAd(null, rec, null, "", false);
        BaiduAdHelper.loadSplashAd(null, rec, null, "", 3000, false);
        assertEquals(Arrays.asList("error:60001", "error:60006", "error:60001", "error:60001", "error:60001"), rec.calls);

        rec.calls.clear();
        // Unit ids in AdServer.noFill make the fake network return no fill.
        AdServer.noFill.add("u-none");
        BaiduAdHelper.loadRewardVideoAd(slot("u-none", "1"), rec, null, "", false);
        BaiduAdHelper.loadInteractionAd(slot("u-none", "1"), rec.interstitial(), null, "", false);
        idle(0);
        // The reward no-fill reaches the listener as -1 and the interstitial as AdServer.NO_FILL,
        // while the reported ad_error carries 60007.
        assertEquals(Arrays.asList("error:-1", "error:" + AdServer.NO_FILL), rec.calls);
        JSONObject error = Rec.event(union, "ad_error", "unitId", "u-none");
        assertEquals("60007", error.getString("error_code"));
        assertEquals("ssp", error.getString("source"));
    }

    @Test
    public void aFailureInsideAWaterfallMovesItOnOnceAndTheLastOneReachesTheListener() throws Exception {
        AdServer.noFill.add("u-none");
        UnionAdSlot slot = slot("u-none", "1");
        // The waterfall is built from slot 7's source list, and a GdtAdLoader on it is passed as
        // the loader to use after a failure.
        FeedWaterfall waterfall = new FeedWaterfall(slot, AdTool.getAdTool().getAdxManager().getSoList(7), rec.feed(), false);
        GdtAdLoader step = new GdtAdLoader(waterfall);
        BaiduAdHelper.loadFeedAd2(slot, rec.feed(), step, "", false);
        idle(0);
        // The Baidu no-fill handed the request on to the gdt source, which filled.
        assertEquals(Collections.singletonList("load:gdt"), rec.calls);
        // After handing the request on, the step still reports a next loader.
        assertTrue(step.hasNextLoader());

        rec.calls.clear();
        // A fresh GdtAdLoader on the same waterfall gets the failure passed straight to the
        // listener this time.
        BaiduAdHelper.loadFeedAd2(slot("u-none", "1"), rec.feed(), new GdtAdLoader(waterfall), "", false);
        idle(0);
        assertEquals(Collections.singletonList("error:" + AdServer.NO_FILL), rec.calls);
    }

    @Test
    public void biddingAdsTakeTheNetworksPriceAndHearWinsAndLosses() throws Exception {
        // The fake price is in hundredths: 1234 becomes cpm "12.34".
        AdServer.ecpm.put("u-rw", 1234);
        BaiduAdHelper.loadRewardVideoAd(slot("u-rw", "2"), rec, null, "", false);
        idle(0);
        RewardVideoAdImpl ssp = (RewardVideoAdImpl) rec.loaded.get(0);
        assertEquals("12.34", ssp.getAdInfo().getCpm());
        UnionTestSupport.CachedAd gdt = UnionTestSupport.ad(7, "u-g", "gdt", "20.00", true);

        // The ssp ad wins against the gdt ad and its notice carries its own 1234.
        BaiduAdHelper.sendWinNotification(7, ssp, gdt);
        // With gdt as winner at "20.00" the loss notice carries 2000, that price times 100; with a
        // null winner only the code 201 is sent.
        BaiduAdHelper.sendLossNotification(7, gdt, ssp, 1);
        BaiduAdHelper.sendLossNotification(7, null, ssp, 1);

        assertEquals(Arrays.asList("ssp u-rw win 1234", "ssp u-rw loss 203 2000 2", "ssp u-rw loss 201"), AdServer.notices);
        assertEquals("ssp", union.awaitEvent("third_bidding_win").getString("third_bidding_source"));
        JSONObject loss = union.awaitEvent("third_bidding_loss");
        assertEquals("gdt", loss.getString("source"));
        assertEquals("ssp", loss.getString("compare_source"));
    }

    @Test
    public void aClickedDownloadAdReportsItsInstallOnce() throws Exception {
        // Mapping a unit to a package in AdServer.apps makes the fake network serve a download ad
        // for that app.
        AdServer.apps.put("u-app", "com.example.app");
        BaiduAdHelper.loadRewardVideoAd(slot("u-app", "1"), rec, null, "", false);
        idle(0);
        RewardVideoAdImpl ad = (RewardVideoAdImpl) rec.loaded.get(0);
        BaiduAdHelper.showRewardVideo(ad.getBdRewardVideoAd());
        ad.getBdRewardVideoAd().click();
        // Two clicks on the same ad still lead to a single install report.
        ad.getBdRewardVideoAd().click();

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.app"));
        // The same PACKAGE_ADDED broadcast is sent twice, each drained with idle(0), to prove only
        // the first is reported.
        union.activity.sendBroadcast(added);
        idle(0);
        union.activity.sendBroadcast(added);
        idle(0);
        // Once the install has been reported, reportInstallEvent returns false for that package.
        assertFalse(BaiduAdHelper.reportInstallEvent("com.example.app"));

        long installs = union.eventNames().stream().filter("ad_installed"::equals).count();
        assertEquals(1, installs);
        JSONObject installed = union.awaitEvent("ad_installed");
        assertEquals("com.example.app", installed.getString("download_pkg_name"));
        // The reported install carries install_sr "1".
        assertEquals("1", installed.getString("install_sr"));
        assertTrue(union.eventNames().contains("ad_download_start"));
    }
}
