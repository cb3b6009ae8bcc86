/*
 * Sets up each test with a local report server, a Robolectric activity, emptied static caches and
 * a reset AdServer, then loads the given configuration through AdTool.init. Reports go to the
 * server's /report URL. The helpers read back what the server received, parsing each body as an
 * event with "event" and "params". eventNames first sends its own marker so that earlier events
 * have time to arrive. ad builds CachedAd objects: minimal reward ads exposing only an AdInfo and
 * a validity flag to the caching code.
 */
package com.lannevel.union.sdk.cache;

import android.app.Activity;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.banner.BannerPreloader;
import com.lannevel.union.sdk.draw.AdInfo;
import com.valdanor.stub.LocalTrackServer;

import adnetwork.AdServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Starts the mediation with a configuration, with events going to a local report server. */
public final class UnionTestSupport {
    /**
     * Public so tests can read received reports and use the activity as the parent and context for
     * ad views.
     */
    public final LocalTrackServer server;
    public final Activity activity;

    public UnionTestSupport(String asJson) throws Exception {
        // The server starts first so its URL can go into report_url. Caches and AdServer are reset
        // before init, so state left by an earlier test in the same process is gone before the new
        // configuration loads.
        server = new LocalTrackServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        clearCaches();
        AdServer.reset();
        // asJson is inserted verbatim as data.as, so it must be JSON object text.
        AdTool.init(activity, "{\"report_url\":\"" + server.url("/report") + "\",\"data\":{\"as\":" + asJson + "}}");
    }

    /** Starts the Baidu SDK (once per process) and waits until its start thread is done. */
    public void startBaidu() throws InterruptedException {
        BaiduAdHelper.initSdk(activity, "bd1", false);
        // Finds the start thread by its name among all live threads and joins it for at most 5 s.
        // If no thread has that name, the loop does nothing and returns at once.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("baiduInitThread".equals(t.getName())) {
                t.join(5000);
            }
        }
    }

    public void stop() {
        server.stop();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void clearCaches() {
        // A raw Map type lets maps with different key and value types share one loop. These
        // statics outlive a single test, so every pool the tests touch is emptied here, along with
        // the lists, requestSeq, fetching and collectedAds.
        for (Map m : new Map[]{UnionAdManagerImpl.rewardVideoAdMap, UnionAdManagerImpl.rewardVideoAdCache,
                UnionAdManagerImpl.rewardVideoAdCacheMap, UnionAdManagerImpl.newBiddingCache,
                UnionAdManagerImpl.fullScreenVideoAdCache, UnionAdManagerImpl.highestFullScreenVideoAdCache,
                UnionAdManagerImpl.bidFullScreenVideoAdCache, UnionAdManagerImpl.interactionAdCache,
                UnionAdManagerImpl.bidInteractionAdCache, UnionAdManagerImpl.adCacheMap, UnionAdManagerImpl.slotAdCacheMap,
                UnionAdManagerImpl.feedAdCache, UnionAdManagerImpl.wfSoCache, UnionAdManagerImpl.biddingSoCache,
                UnionAdManagerImpl.retrySoCache, UnionAdManagerImpl.thirdPartySoCache, UnionAdManagerImpl.slotAdMap,
                UnionAdManagerImpl.mtgBidResultMap, BannerPreloader.waterfallCache, BannerPreloader.biddingCache}) {
            m.clear();
        }
        UnionAdManagerImpl.rewardVideoAdList.clear();
        UnionAdManagerImpl.fullScreenVideoAdList.clear();
        UnionAdManagerImpl.requestSeq = 0;
        MultiRewardLoader.fetching = false;
        BiddingManager.getInstance().collectedAds.clear();
    }

    /** Every event received so far, in order, as the JSON the report server got. */
    public List<JSONObject> events() throws Exception {
        List<JSONObject> list = new ArrayList<>();
        // Parses every received body on each call, so repeated calls reread the whole log. A body
        // that is not JSON throws.
        for (LocalTrackServer.Request r : server.received()) {
            list.add(new JSONObject(r.body));
        }
        return list;
    }

    /** The params of the first event with that name, waiting for it up to 10 s; null if none came. */
    public JSONObject awaitEvent(String name) throws Exception {
        // Polls every 20 ms. The deadline is checked only after a full scan, so an event that
        // arrived just before it is still found. Only the first event with the name is ever
        // returned.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            for (JSONObject e : events()) {
                if (name.equals(e.getString("event"))) {
                    return e.getJSONObject("params");
                }
            }
            if (System.currentTimeMillis() > end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    /** Waits until every event sent so far arrived, then gives the names of all received. */
    public List<String> eventNames() throws Exception {
        // The marker goes through the same ReportHandler path as the events under test. Once it
        // arrives, earlier events sent in order have arrived too, and the marker is then dropped
        // from the names. If it never comes, the wait ends after 10 s and names lists whatever did
        // arrive.
        ReportHandler.onEvent("test_mark", null);
        awaitEvent("test_mark");
        List<String> names = new ArrayList<>();
        for (JSONObject e : events()) {
            names.add(e.getString("event"));
        }
        names.removeIf("test_mark"::equals);
        return names;
    }

    /** A cached reward ad as the caches hold them. */
    public static CachedAd ad(long slotId, String unitId, String source, String cpm, boolean valid) {
        // wfSort is preset to "0" so code reading the layer always gets a value. Tests that need
        // another layer overwrite it.
        AdInfo info = new AdInfo(slotId, unitId, source);
        info.setCpm(cpm);
        info.setWfSort("0");
        return new CachedAd(info, valid);
    }

    /**
     * valid is public so a test can change it after creation. getCacheTime always returns "42",
     * and the interaction listener is ignored.
     */
    public static final class CachedAd implements UnionRewardVideoAd {
        private final AdInfo adInfo;
        public boolean valid;

        CachedAd(AdInfo adInfo, boolean valid) {
            this.adInfo = adInfo;
            this.valid = valid;
        }

        @Override public AdInfo getAdInfo() { return adInfo; }
        @Override public boolean isValid() { return valid; }
        @Override public String getCpm() { return adInfo.getCpm(); }
        @Override public String getCacheTime() { return "42"; }
        @Override public String getWfSort() { return adInfo.getWfSort(); }
        @Override public void setAdInteractionListener(AdInteractionListener listener) { }
    }
}
