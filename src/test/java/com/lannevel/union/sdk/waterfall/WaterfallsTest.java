/*
 * Runs the splash, feed, draw and banner waterfalls over the slot 7 source list from the harness
 * config: gdt with unit u-none, tt with u-t and ks with u-k, in pos order. AdServer is told that
 * u-none never fills, so each walk reports ad_error for it and then loads tt. The loaded ad must
 * carry tt's unit, sort 2, cpm 3 and valid time 30. Each test then calls loadFallback and checks
 * which fallback unit from the config's units map is loaded and which appId the slot takes.
 */
package com.lannevel.union.sdk.waterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.baidu.Rec;
import com.lannevel.union.sdk.cache.UnionTestSupport;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.draw.DrawVideoAdImpl;
import com.lannevel.union.sdk.impl.BaseAdImpl;

import adnetwork.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ThreadPoolExecutor;

/** Each waterfall walks its sources: gdt (no ad), then tt (fills), with ks left over. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallsTest {
    private UnionTestSupport union;
    /**
     * Listener whose calls list holds entries such as load:tt or error:<code>, and whose loaded
     * list holds the ads in load order.
     */
    private final Rec rec = new Rec();
    private UnionAdSlot slot;

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"appid\":{\"gdt\":\"gdt-app\",\"tt\":\"tt-app\",\"ks\":\"ks-app\",\"ssp\":\"ssp-app\"},"
                + "\"wf\":[{\"sid\":7,\"units\":{\"gdt\":\"fb-gdt\",\"tt\":\"fb-tt\",\"ks\":\"fb-ks\",\"ssp\":\"fb-ssp\"},\"so\":["
                + "{\"id\":\"gdt\",\"si\":\"u-none\",\"pos\":1,\"vt\":30,\"cpm\":\"4\"},"
                + "{\"id\":\"tt\",\"si\":\"u-t\",\"pos\":2,\"vt\":30,\"cpm\":\"3\"},"
                + "{\"id\":\"ks\",\"si\":\"u-k\",\"pos\":3,\"vt\":30,\"cpm\":\"2\"}]}]}");
        // Registered before any waterfall is built, so the first source answers with no fill.
        AdServer.noFill.add("u-none");
        slot = new UnionAdSlot.Builder().setSlotId(7).build();
    }

    @After
    public void tearDown() {
        union.stop();
    }

    private AdLoadContext walked(AdLoadContext waterfall) throws Exception {
        // Loads finish off the calling thread, so the loop idles the main looper and sleeps 20 ms
        // per pass, giving up after 500 passes, about 10 seconds.
        waterfall.loadNext("");
        for (int i = 0; i < 500 && rec.calls.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(Collections.singletonList("load:tt"), rec.calls);
        assertNotNull(Rec.event(union, "ad_error", "unitId", "u-none"));
        AdInfo info = adInfo(0);
        assertEquals("u-t", info.getUnitId());
        assertEquals("2", info.getWfSort());
        assertEquals("3", info.getCpm());
        assertEquals(30, info.getValidTime());
        // tt filled while ks remains, so the waterfall is not exhausted yet.
        assertFalse(waterfall.isExhausted());
        // Cleared so that fellBackTo sees only the fallback load.
        rec.calls.clear();
        return waterfall;
    }

    private AdInfo adInfo(int i) {
        Object ad = rec.loaded.get(i);
        // Draw waterfalls load DrawVideoAdImpl objects; the other waterfalls' ads are read as
        // BaseAdImpl.
        return ad instanceof BaseAdImpl ? ((BaseAdImpl) ad).getAdInfo() : ((DrawVideoAdImpl) ad).getAdInfo();
    }

    private void fellBackTo(String source, String unitId) {
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("load:" + source), rec.calls);
        // Index 1 is the ad loaded after the tt ad at index 0.
        assertEquals(unitId, adInfo(1).getUnitId());
    }

    @Test
    public void splashWaterfallMovesPastAFailureToAFillAndFallsBackToOneNetwork() throws Exception {
        walked(new SplashWaterfall(slot, AdTool.getAdTool().getAdxManager().getSoList(7), rec, false, 3000))
                .loadFallback("__sdk__ks", "");
        assertEquals("ks-app", slot.getAppId());
        fellBackTo("ks", "fb-ks");
    }

    @Test
    public void feedWaterfallMovesPastAFailureToAFillAndFallsBackToBaidu() throws Exception {
        walked(new FeedWaterfall(slot, AdTool.getAdTool().getAdxManager().getSoList(7), rec.feed(), false))
                .loadFallback("__sdk__ssp", "tt");
        assertEquals("ssp-app", slot.getAppId());
        fellBackTo("ssp", "fb-ssp");
    }

    @Test
    public void drawWaterfallMovesPastAFailureToAFillAndFallsBackToGdt() throws Exception {
        walked(new DrawWaterfall(slot, AdTool.getAdTool().getAdxManager().getSoList(7), rec.draw(), false))
                .loadFallback("__sdk__gdt", "");
        assertEquals("tt", ((DrawVideoAdImpl) rec.loaded.get(0)).getSource());
        assertEquals("gdt-app", slot.getAppId());
        fellBackTo("gdt", "fb-gdt");
    }

    @Test
    public void bannerWaterfallMovesPastAFailureToAFillAndFallsBackToTt() throws Exception {
        BannerWaterfall waterfall = new BannerWaterfall(slot, new Vector<>(AdTool.getAdTool().getAdxManager().getSoList(7)), rec, false);
        // With the same __sdk__ks marker that the splash test uses, the banner fallback loads tt's
        // unit fb-tt instead.
        walked(waterfall).loadFallback("__sdk__ks", "");
        fellBackTo("tt", "fb-tt");
        // Its worker thread ends once the waterfall is idle.
        Field executor = BannerWaterfall.class.getDeclaredField("executor");
        executor.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(waterfall);
        // Polls up to 150 times at 20 ms, about 3 seconds, for the pool to drop to zero threads.
        for (int i = 0; i < 150 && pool.getPoolSize() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, pool.getPoolSize());
    }

    @Test
    public void theLastFailureReachesTheListenerAndAnEmptyWaterfallLoadsNothing() throws Exception {
        // Only the gdt source is left, and it does not fill.
        SplashWaterfall waterfall = new SplashWaterfall(slot, AdTool.getAdTool().getAdxManager().getSoList(7).subList(0, 1),
                rec, false, 3000);
        waterfall.loadNext("");
        ShadowLooper.idleMainLooper();
        // With no source left, the no-fill error reaches the listener exactly once.
        assertEquals(Collections.singletonList("error:" + AdServer.NO_FILL), rec.calls);
        assertTrue(waterfall.isExhausted());

        // Neither call below may add to rec.calls: the exhausted waterfall has no source left, and
        // the feed waterfall has a null slot.
        waterfall.loadNext("");
        new FeedWaterfall(null, AdTool.getAdTool().getAdxManager().getSoList(7), rec.feed(), false).loadNext("");
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.singletonList("error:" + AdServer.NO_FILL), rec.calls);
    }
}
