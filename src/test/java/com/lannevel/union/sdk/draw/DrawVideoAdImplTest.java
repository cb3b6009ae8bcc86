/*
 * Tests DrawVideoAdImpl as loaded through the gdt, tt and ks loaders. It covers binding listeners,
 * showing the ad's view on the activity, the order of callbacks, the reported events, and the tt
 * download dialog and countdown. It also covers the full-screen detail card, and release while
 * playback or an animation is still pending. Each test loads one slot 7 ad through load, which
 * checks that Rec saw exactly one load, then calls onScreen to attach listeners and show the view.
 * Time-driven steps are reached by idling the main looper for fixed durations, so the expected
 * callbacks depend on how much looper time each test lets pass.
 */
package com.lannevel.union.sdk.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;
import com.lannevel.union.sdk.baidu.Rec;
import com.lannevel.union.sdk.cache.UnionTestSupport;

import adnetwork.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DrawVideoAdImplTest {
    private UnionTestSupport union;
    /**
     * rec records loader results and calls, and calls records ad callbacks. Both are new for every
     * test instance.
     */
    private final Rec rec = new Rec();
    private final Calls calls = new Calls();

    /** Records the draw ad's interaction, video and custom item callbacks. */
    static class Calls implements UnionDrawVideoAd.InteractionListener, UnionDrawVideoAd.VideoListener,
            UnionDrawVideoAd.CustomItemClickListener {
        final List<String> list = new ArrayList<>();
        View rendered;

        @Override public void onAdClick(View view, int type) { list.add("click"); }
        @Override public void onAdShow(View view, int type) { list.add("show"); }
        @Override public void onRenderFail(View view, String msg, int code) { list.add("renderFail"); }
        @Override public void onRenderSuccess(View view, float width, float height) { rendered = view; list.add("rendered"); }
        @Override public void onProgressUpdate(long current, long duration) { }
        @Override public void onVideoAdComplete() { list.add("complete"); }
        @Override public void onVideoAdContinuePlay() { list.add("resume"); }
        @Override public void onVideoAdPaused() { list.add("pause"); }
        @Override public void onVideoAdStartPlay() { list.add("start"); }
        @Override public void onVideoError(int errorCode, int extraCode) { list.add("error"); }
        @Override public void onVideoLoad() { list.add("videoLoad"); }
        @Override public void onCancel() { list.add("cancel"); }
        @Override public void onDownload() { list.add("download"); }
        @Override public void onTitleClick(int type) { list.add("title:" + type); }
    }

    @Before
    public void setUp() throws Exception {
        union = new UnionTestSupport("{\"wf\":[{\"sid\":7}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    private DrawVideoAdImpl load(String network, String unitId, int scene) {
        // The scene goes into the slot: 2 for the gdt and ks tests, 1 for the tt download test and
        // 0 for the full-screen tt tests. The cpm "3" is what getCpm later returns.
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(7).setUnitId(unitId).setScene(scene).build();
        slot.setCpm("3");
        // Any network name other than gdt or tt uses the ks loader.
        if ("gdt".equals(network)) {
            GdtAdLoader.loadDrawVideoAd(slot, null, rec.draw(), "", false);
        } else if ("tt".equals(network)) {
            AdInstallHelper.loadDrawVideoAd(slot, null, rec.draw(), "", false);
        } else {
            KsAdLoader.loadDrawVideoAd(slot, null, rec.draw(), "", false);
        }
        ShadowLooper.idleMainLooper();
        // Exactly one load, for the requested network, is expected. The first loaded object is
        // then cast to DrawVideoAdImpl.
        assertEquals(Arrays.asList("load:" + network), rec.calls);
        return (DrawVideoAdImpl) rec.loaded.get(0);
    }

    /** Binds the ad and puts its view on screen. */
    private View onScreen(DrawVideoAdImpl ad) {
        // Listeners are attached before the view is taken. The looper is idled after binding and
        // again after setContentView, so posted work has run before the test checks callbacks.
        ad.setVideoListener(calls);
        ad.setCustomItemClickListener(calls);
        ad.setInteractionListener(calls);
        ShadowLooper.idleMainLooper();
        View view = ad.getDrawView();
        assertNotNull(view);
        union.activity.setContentView(view);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Test
    public void aGdtDrawAdIsBoundRenderedShownClickedAndPlayed() throws Exception {
        DrawVideoAdImpl ad = load("gdt", "u-g", 2);
        View view = onScreen(ad);
        assertEquals(ad.getAdInfo().getTitle(), ((TextView) view.findViewById(R.id.ad_title)).getText().toString());
        view.findViewById(R.id.layoutAction).performClick();
        // 16 s of looper time lets the video reach completion. For gdt, rendered comes before
        // videoLoad, while the tt test expects the reverse order.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        assertEquals(Arrays.asList("rendered", "videoLoad", "show", "start", "click", "complete"), calls.list);
        assertTrue(union.eventNames().containsAll(Arrays.asList("ad_fill", "ad_show", "ad_impress", "ad_click", "ad_complete")));
        assertEquals("gdt", ad.getSource());
        assertEquals("3", ad.getCpm());
        assertTrue(ad.isValid());
        // After release the view is gone, so getDrawView returns null.
        ad.release();
        assertNull(ad.getDrawView());
    }

    @Test
    public void aGdtVideoPausedAgainAfterAResumeReportsOnlyItsPlayedTimeAsExposure() throws Exception {
        View view = onScreen(load("gdt", "u-g", 2));
        // Each pass plays 2 s, then swaps the view off screen and back. Two passes are expected to
        // produce two ad_exposure events, each with exposure_time below 60000 ms.
        for (int i = 0; i < 2; i++) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            union.activity.setContentView(new View(union.activity));
            union.activity.setContentView(view);
        }
        // Called only to wait until the events sent so far have arrived before they are read.
        union.eventNames();
        int exposures = 0;
        for (JSONObject e : union.events()) {
            if ("ad_exposure".equals(e.getString("event"))) {
                exposures++;
                assertTrue(e.getJSONObject("params").getLong("exposure_time") < 60000);
            }
        }
        assertEquals(2, exposures);
    }

    @Test
    public void aGdtDrawAdReleasedWhilePlayingIgnoresItsLaterCompletion() throws Exception {
        DrawVideoAdImpl ad = load("gdt", "u-g", 2);
        onScreen(ad);
        // Released right after showing. Idling 16 s must still complete without throwing, and
        // ad_complete is expected among the events.
        ad.release();
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertTrue(union.eventNames().contains("ad_complete"));
    }

    @Test
    public void aTtDownloadAdAsksFirstThenDownloadsAndInstallsWhileTheCountdownRuns() throws Exception {
        // Mapping u-t to a package makes this a download ad. ad_install_start later carries that
        // package name.
        AdServer.apps.put("u-t", "com.example.tt");
        DrawVideoAdImpl ad = load("tt", "u-t", 1);
        // A duration of 5000 ms with 2 s of looper time makes the countdown read "3s".
        ad.getAdInfo().setDurationMs(5000);
        View view = onScreen(ad);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        TextView time = view.findViewById(R.id.ad_video_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        assertEquals("3s", time.getText().toString());

        // Clicking the title opens a dialog, and its positive button starts the download. That
        // yields the title:4 and download callbacks and the download and install events.
        view.findViewById(R.id.layoutTitle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(Arrays.asList("videoLoad", "rendered", "show", "start", "title:4", "download"), calls.list);
        assertTrue(union.eventNames().containsAll(Arrays.asList("ad_dialog_download_btn_click", "ad_download_start",
                "ad_download_finished", "ad_install_start")));
        assertEquals("com.example.tt", Rec.event(union, "ad_install_start", "unitId", "u-t").getString("download_pkg_name"));
    }

    @Test
    public void aFullScreenTtDrawAdSlidesItsDetailCardInOnRender() throws Exception {
        DrawVideoAdImpl ad = load("tt", "u-t", 0);
        View view = onScreen(ad);
        // Rendering hides the detail card at first. After 6 s the card is visible, and the action
        // button is visible, selected and showing its detail text.
        ad.render();
        View card = view.findViewById(R.id.rl_ad_detail_card);
        TextView button = view.findViewById(R.id.btn_video_ad_action);
        assertEquals(View.GONE, card.getVisibility());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);

        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.isSelected());
        assertEquals("查看详情 >", button.getText().toString());
    }

    @Test
    public void aFullScreenTtDrawAdCanBeReleasedWhileItsDetailCardAnimates() throws Exception {
        DrawVideoAdImpl ad = load("tt", "u-t", 0);
        onScreen(ad);
        // Released while the card animation is pending. Idling 6 s must not bring the view back.
        ad.render();
        ad.release();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertNull(ad.getDrawView());
    }

    @Test
    public void aFullScreenTtDrawAdCanBeReleasedWhileItsClosedCardSlidesOut() throws Exception {
        DrawVideoAdImpl ad = load("tt", "u-t", 0);
        View view = onScreen(ad);
        ad.render();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // The card is closed after it appears, and the ad is released during the following 1 s
        // slide-out.
        view.findViewById(R.id.iv_close).performClick();
        ad.release();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ad.getDrawView());
    }

    @Test
    public void aKsDrawAdRendersItsNetworksViewAndReportsShowAndClick() throws Exception {
        DrawVideoAdImpl ad = load("ks", "u-k", 2);
        View view = onScreen(ad);
        // For ks, the view given to onRenderSuccess is the same view getDrawView returned. No
        // videoLoad callback is expected in the order.
        view.performClick();
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);

        assertEquals(view, calls.rendered);
        assertEquals(Arrays.asList("rendered", "show", "start", "click", "complete"), calls.list);
        assertTrue(union.eventNames().containsAll(Arrays.asList("ad_show", "ad_impress", "ad_click", "ad_complete")));
    }
}
