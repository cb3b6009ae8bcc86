/*
 * Checks that bidding results reach each network loader (gdt, tt, ks, vv) as win or loss notices
 * and events, and that AdInstallHelper reports installs. setUp's config only defines slot 7's
 * waterfall without sources. loadBiddingRewards loads one bidding reward ad per network at fixed
 * fake prices. The tests put those ads into UnionAdManagerImpl's static pools, call
 * BiddingReporter, BiddingLossNotifier or a loader directly, and compare AdServer.notices and the
 * reported events.
 */
package com.lannevel.union.sdk.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.cache.BiddingLossNotifier;
import com.lannevel.union.sdk.cache.BiddingReporter;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;
import com.lannevel.union.sdk.cache.UnionTestSupport;
import com.lannevel.union.sdk.draw.AdInfo;

import adnetwork.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
public class NetworkAdsTest {
    private UnionTestSupport union;
    private final Rec rec = new Rec();

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"wf\":[{\"sid\":7,\"lcpm\":2,\"acpm\":3}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    /** Loads one bidding reward ad from each network: gdt 30, tt 20, ks 10, vv 5 (yuan). */
    private List<Object> loadBiddingRewards() {
        // Prices are in hundredths, so 3000 shows as cpm "30.00", as asserted below.
        AdServer.ecpm.put("u-g", 3000);
        AdServer.ecpm.put("u-t", 2000);
        AdServer.ecpm.put("u-k", 1000);
        AdServer.ecpm.put("u-v", 500);
        GdtAdLoader.loadRewardVideoAd(BaiduAdHelperTest.slot("u-g", "2"), rec, null, "", false);
        AdInstallHelper.loadRewardVideoAd(BaiduAdHelperTest.slot("u-t", "2"), rec, null, "", false);
        KsAdLoader.loadRewardVideoAd(BaiduAdHelperTest.slot("u-k", "2"), rec, null, "", false);
        VvAdLoader.loadRewardVideoAd(BaiduAdHelperTest.slot("u-v", "2"), rec, null, "", false);
        // One drain delivers all four loads, in the order they were started.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("load:gdt", "load:tt", "load:ks", "load:vv"), rec.calls);
        return rec.loaded;
    }

    @Test
    public void biddingResultsReachEachNetworkAndAreReported() throws Exception {
        List<Object> ads = loadBiddingRewards();
        // The pool keeps load order: indexes 0 to 3 are gdt, tt, ks, vv, and op is appended at 4.
        Vector<UnionRewardVideoAd> cached = new Vector<>();
        for (Object ad : ads) {
            cached.add((UnionRewardVideoAd) ad);
        }
        UnionTestSupport.CachedAd op = UnionTestSupport.ad(7, "u-op", "op", "1.00", true);
        cached.add(op);
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, cached);
        UnionRewardVideoAd gdt = cached.get(0);
        assertEquals("30.00", gdt.getAdInfo().getCpm());

        // The win goes to gdt with the tt ad at index 1 as the compared one, which is why the win
        // event's compare_source is tt.
        BiddingReporter.sendRewardVideoWinNotification(7, cached.get(1));
        // Every other index loses to gdt; each network's notice carries gdt's 3000 in its own form
        // (tt as "3000.0 1 gdt"), and op gets an event but no notice.
        for (int i = 1; i < cached.size(); i++) {
            BiddingReporter.sendRewardVideoLossNotification(7, i, gdt);
        }

        assertEquals(Arrays.asList("gdt u-g win 3000", "tt u-t loss 3000.0 1 gdt", "ks u-k loss 3000 gdt",
                "vv u-v loss 3000 gdt"), AdServer.notices);
        JSONObject win = union.awaitEvent("third_bidding_win");
        assertEquals("gdt", win.getString("third_bidding_source"));
        assertEquals("tt", win.getString("compare_source"));
        assertNotNull(Rec.event(union, "third_bidding_loss", "third_bidding_source", "vv"));
        // op ads are not loaded on the device: their loss is only reported.
        assertEquals("op", Rec.event(union, "third_bidding_loss", "third_bidding_source", "op").getString("compare_source"));
    }

    @Test
    public void keptAndUnknownAdsGetNoNotice() throws Exception {
        List<Object> ads = loadBiddingRewards();
        UnionRewardVideoAd tt = (UnionRewardVideoAd) ads.get(1);
        UnionRewardVideoAd ks = (UnionRewardVideoAd) ads.get(2);
        // Flagging tt as cached keeps it from any loss notice below.
        tt.getAdInfo().setFlag(AdCacheHelper.FLAG_CACHED);
        UnionAdManagerImpl.rewardVideoAdCacheMap.put(7L, new Vector<>(Arrays.asList((UnionRewardVideoAd) ads.get(0), tt)));
        // Index 1 is the cached tt ad, so this call adds nothing to AdServer.notices.
        BiddingReporter.sendRewardVideoLossNotification(7, 1, (UnionRewardVideoAd) ads.get(0));

        // The priority flag on ks also withholds its notice, yet its bidding is still marked
        // ended.
        ks.getAdInfo().setFlag(AdCacheHelper.FLAG_PRIORITY);
        UnionAdManagerImpl.newBiddingCache.put(7L, new Vector<>(Arrays.asList(ks, (UnionRewardVideoAd) ads.get(3))));
        // With tt (price 2000) as winner, only vv in this pool gets a notice: "vv u-v loss 2000
        // tt".
        BiddingLossNotifier.sendLossNotifications(7, tt);
        assertTrue(ks.getAdInfo().isBiddingEnded());

        // An ad the gdt SDK never served can't be told: the attempt is reported as an error.
        GdtAdLoader.sendLossNotification(7, tt, UnionTestSupport.ad(7, "u-x", "gdt", "1", true), 1);

        assertEquals(Arrays.asList("vv u-v loss 2000 tt"), AdServer.notices);
        JSONObject error = union.awaitEvent("third_bidding_error");
        assertEquals("gdt", error.getString("third_bidding_source"));
        assertEquals("third_bidding_loss", error.getString("errName"));
    }

    @Test
    public void aDownloadedApkIsInstalledAndItsInstallReportedOnce() throws Exception {
        AdInfo info = new AdInfo(7, "u-t", "tt");
        info.setPackageName("com.example.tt");
        // With no apk path the install fails at once and ad_installed is reported with install_sr
        // "0".
        AdInstallHelper.install(null, info);
        assertEquals("0", union.awaitEvent("ad_installed").getString("install_sr"));

        // A one-byte file is enough for the install to start and report ad_install_start.
        File apk = new File(union.activity.getCacheDir(), "app.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        AdInstallHelper.install(apk.getPath(), info);
        assertNotNull(union.awaitEvent("ad_install_start"));
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.tt"));
        union.activity.sendBroadcast(added);
        // Two identical broadcasts before one drain still add only one ad_installed, seen as the
        // third event below.
        union.activity.sendBroadcast(added);
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("ad_installed", "ad_install_start", "ad_installed"), union.eventNames());
        assertEquals("com.example.tt", Rec.event(union, "ad_installed", "install_sr", "1").getString("download_pkg_name"));
    }
}
