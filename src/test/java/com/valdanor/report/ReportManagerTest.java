/*
 * Sends ReportManager's tracking calls to a LocalTrackServer and checks both the requests it
 * receives and what ReportStore keeps. Impression, win and expose links go out as GET requests
 * with their macros handled. Render events go out as a form-encoded POST to the report URL. A
 * record stays stored while its request fails and is retried, and it is deleted after a successful
 * answer. flushStoredReports resends records left from earlier, and nothing happens before init.
 */
package com.valdanor.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valdanor.config.ReportConfig;
import com.valdanor.config.ReportConstants;
import com.valdanor.core.AdInfo;
import com.valdanor.core.Imp;
import com.valdanor.model.ReportRecord;
import com.valdanor.model.TrackUrls;
import com.valdanor.storage.ReportStore;
import com.valdanor.stub.LocalTrackServer;
import com.valdanor.util.WinPriceEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ReportManagerTest {

    private Context context;
    private LocalTrackServer server;
    private ReportManager manager;

    @Before
    public void setUp() throws Exception {
        // a fresh process: no ReportManager yet
        Field instance = ReportManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new manager, which picks up the
        // report URL set just below.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        server = new LocalTrackServer();
        // Must be set before getInstance so that the new manager targets the local server.
        ReportConfig.getInstance().setReportUrl(server.url("/s.gif"));
        manager = ReportManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
        // Restored because ReportConfig is a shared singleton that outlives each test.
        ReportConfig.getInstance().setReportUrl(ReportConstants.DEFAULT_REPORT_URL);
    }

    private AdInfo ad(int price, List<String> imp, List<String> win, List<String> expose) {
        return new AdInfo(new Imp("imp-1"), new TrackUrls(imp, win, expose), price);
    }

    /**
     * Polls the store up to 60 times at 50 ms, about 3 seconds, until it is empty, then returns
     * whatever remains.
     */
    private List<ReportRecord> storedAfterSettling() throws InterruptedException {
        ReportStore store = ReportStore.getInstance(context);
        for (int i = 0; i < 60 && !store.getAll().isEmpty(); i++) {
            Thread.sleep(50);
        }
        return store.getAll();
    }

    @Test
    public void impressionLinkIsRequestedWithSizeAndTouchPlaceholdersFilled() throws Exception {
        manager.init(context, "app-1", "{}");
        manager.trackImpressionUrls(ad(0, Collections.singletonList(server.url(
                "/imp?w=__WIDTH__&h=__HEIGHT__&dx=__DOWN_X__&dy=__DOWN_Y__&ux=__UP_X__&uy=__UP_Y__")), null, null),
                320, 50, "ad-1");

        List<LocalTrackServer.Request> got = server.await(1, 5000);
        assertEquals(1, got.size());
        assertEquals("GET", got.get(0).method);
        // Width and height become 320 and 50; with no touch recorded, each of the four touch
        // macros becomes -999.
        assertEquals("/imp?w=320&h=50&dx=-999&dy=-999&ux=-999&uy=-999", got.get(0).uri);
        // answered 200: its record is deleted, so a flush has nothing to resend
        assertTrue(storedAfterSettling().isEmpty());
        // After the 200 answer, the flush finds no record to resend, so the server still counts
        // one request.
        manager.flushStoredReports();
        Thread.sleep(300);
        assertEquals(1, server.received().size());
    }

    @Test
    public void winLinkCarriesEncodedPriceAndGoesOutOncePerAd() throws Exception {
        manager.init(context, "app-1", "{}");
        AdInfo ad = ad(150, null, Collections.singletonList(server.url("/win?p=__WIN_PRICE__")), null);
        manager.trackWinUrls(ad, "ad-1");
        // The once guard stops this second call, so only one request reaches the server.
        manager.trackWinUrls(ad, "ad-1");

        List<LocalTrackServer.Request> got = server.await(1, 5000);
        Thread.sleep(300);
        assertEquals(1, server.received().size());
        String price = got.get(0).uri.substring("/win?p=".length());
        // The price macro becomes the encoder's key, an exclamation mark, and then hex text.
        String[] parts = price.split("!");
        assertEquals(WinPriceEncoder.getInstance().getEncodeKey(), parts[0]);
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                ReportConstants.WIN_PRICE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        // Each pair of hex digits is one byte of AES/ECB ciphertext, and decrypting with
        // WIN_PRICE_KEY must give the price 150.
        byte[] encrypted = new byte[parts[1].length() / 2];
        for (int i = 0; i < encrypted.length; i++) {
            encrypted[i] = (byte) Integer.parseInt(parts[1].substring(2 * i, 2 * i + 2), 16);
        }
        assertEquals("150", new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8));
    }

    @Test
    public void exposeLinksHaveNoOnceGuardAndKeepThePriceMacroWithoutPrice() throws Exception {
        manager.init(context, "app-1", "{}");
        AdInfo ad = ad(0, null, null, Collections.singletonList(server.url("/exp?p=__WIN_PRICE__")));
        manager.trackExposeUrls(ad, "ad-1");
        manager.trackExposeUrls(ad, "ad-1");

        List<LocalTrackServer.Request> got = server.await(2, 5000);
        assertEquals(2, got.size());
        // With price 0, the __WIN_PRICE__ macro is sent unreplaced.
        assertEquals("/exp?p=__WIN_PRICE__", got.get(0).uri);
        assertEquals("/exp?p=__WIN_PRICE__", got.get(1).uri);
        assertTrue(storedAfterSettling().isEmpty());
    }

    @Test
    public void renderEventPostsItsFieldsAndLeavesUnsetOnesOut() throws Exception {
        manager.init(context, "app-1", "{}");
        manager.reportRenderEvent("ad-1", "imp-9",
                new RenderReportInfo().setIsLandingPageLoad(1).setLandingPageLoadTime(350));

        List<LocalTrackServer.Request> got = server.await(1, 5000);
        assertEquals(1, got.size());
        assertEquals("POST", got.get(0).method);
        assertEquals("/s.gif", got.get(0).uri);
        Map<String, String> body = new HashMap<>();
        for (String pair : got.get(0).body.split("&")) {
            int eq = pair.indexOf('=');
            body.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        assertEquals("3.4.0", body.get("sdk_version"));
        assertEquals("imp-9", body.get("imp_id"));
        assertEquals("app-1", body.get("app_id"));
        assertEquals(context.getPackageName(), body.get("app_bundle_id"));
        assertEquals("android", body.get("os"));
        assertEquals("1", body.get("is_landing_page_load"));
        assertEquals("350", body.get("landing_page_load_time"));
        // Fields never set on the RenderReportInfo are left out of the body.
        assertFalse(body.containsKey("is_deeplink_load"));
        assertFalse(body.containsKey("is_render"));
        assertFalse(body.containsKey("render_time"));
        assertTrue(storedAfterSettling().isEmpty());
    }

    @Test
    public void nothingIsStoredOrSentBeforeInit() throws Exception {
        AdInfo ad = ad(100, Collections.singletonList(server.url("/imp")),
                Collections.singletonList(server.url("/win")), Collections.singletonList(server.url("/exp")));
        manager.trackImpressionUrls(ad, 1, 1, "ad-1");
        manager.trackWinUrls(ad, "ad-1");
        manager.trackExposeUrls(ad, "ad-1");
        manager.reportRenderEvent("ad-1", "imp-1", new RenderReportInfo());
        manager.flushStoredReports();

        Thread.sleep(300);
        assertTrue(server.received().isEmpty());
        // Even the win flag stays unset before init.
        assertFalse(ad.isWinReported());
        assertTrue(ReportStore.getInstance(context).getAll().isEmpty());
    }

    @Test
    public void failureStatusIsRetriedAndTheRecordKeptUntilSuccess() throws Exception {
        // Only the first request is answered 500; the later retry succeeds.
        server.answerNext(500);
        manager.init(context, "app-1", "{}");
        manager.trackExposeUrls(ad(0, null, null, Collections.singletonList(server.url("/exp"))), "ad-1");

        server.await(1, 5000);
        Thread.sleep(200);
        // After the failed first send, the record is still stored.
        assertEquals(1, ReportStore.getInstance(context).getAll().size());
        // The retry is the second request to /exp, and once it succeeds the record is removed.
        List<LocalTrackServer.Request> got = server.await(2, 6000);
        assertEquals(2, got.size());
        assertEquals("/exp", got.get(1).uri);
        assertTrue(storedAfterSettling().isEmpty());
    }

    @Test
    public void flushResendsStoredLinksAndBodiesAndKeepsAFailedOneUntilItsRetry() throws Exception {
        // records left unsent by an earlier run
        ReportStore store = ReportStore.getInstance(context);
        // The last argument is the record type; here types 0, 2 and 4 hold links sent by GET, and
        // type 3 holds a body POSTed to the report URL.
        store.save(ReportRecord.create("i0", server.url("/expose"), 0));
        store.save(ReportRecord.create("i2", server.url("/win"), 2));
        store.save(ReportRecord.create("i3", "sdk_version=3.4.0&imp_id=i3", 3));
        store.save(ReportRecord.create("i4", server.url("/impression"), 4));
        // Only the first resend is answered 500.
        server.answerNext(500);

        manager.init(context, "app-1", "{}");
        manager.flushStoredReports();

        server.await(3, 5000);
        Thread.sleep(300);
        // the first resend failed: its record stays until its retry 2 s later succeeds
        assertEquals(1, store.getAll().size());
        server.await(4, 6000);
        Thread.sleep(300);
        List<LocalTrackServer.Request> got = server.received();
        assertEquals(4, got.size());
        TreeSet<String> seen = new TreeSet<>();
        for (LocalTrackServer.Request r : got) {
            seen.add(r.method + " " + r.uri + " " + r.body);
        }
        // Four requests give only three distinct entries, because the retry repeats one of them;
        // the type 4 /impression record is never requested, yet the store still ends empty.
        assertEquals("[GET /expose , GET /win , POST /s.gif sdk_version=3.4.0&imp_id=i3]", seen.toString());
        assertTrue(store.getAll().isEmpty());
    }
}
