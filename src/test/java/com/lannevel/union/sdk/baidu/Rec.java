/*
 * Records every listener callback the mediation makes for one test, in arrival order, as short
 * strings in calls and ad objects in loaded. One instance serves as the load and interaction
 * listener for reward, full-screen, splash, interstitial interaction and banner ads. feed,
 * interstitial and draw hand out adapters for listeners that receive lists, forwarding into the
 * same two lists. The static event helper searches the events a UnionTestSupport has collected.
 */
package com.lannevel.union.sdk.baidu;

import android.view.View;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.cache.UnionTestSupport;
import com.lannevel.union.sdk.draw.AdInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** Records what the mediation tells an app's listeners, in order. */
public class Rec implements UnionRewardVideoAd.UnionRewardVideoAdListener, UnionRewardVideoAd.AdInteractionListener, UnionFullScreenVideoAd.AdInteractionListener,
        UnionFullScreenVideoAd.UnionFullScreenVideoAdListener, UnionSplashAd.UnionSplashAdListener,
        UnionSplashAd.InteractionListener, UnionInteractionAd.InteractionListener, UnionBannerAd.UnionBannerAdListener {
    /**
     * Entries are "load:<source>", "error:<code>", "reward:<verify>" or a bare callback name;
     * tests compare these lists exactly.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Holds loaded ads in callback order, so an index matches the order loads were answered.
     */
    public final List<Object> loaded = new ArrayList<>();

    /**
     * Records the network source from the ad's AdInfo, for example "load:ssp".
     */
    private void load(Object ad, AdInfo info) {
        loaded.add(ad);
        calls.add("load:" + info.getSource());
    }

    @Override public void onError(int code, String msg) { calls.add("error:" + code); }
    @Override public void onLoad(UnionRewardVideoAd ad) { load(ad, ad.getAdInfo()); }
    @Override public void onLoad(UnionFullScreenVideoAd ad) { load(ad, ad.getAdInfo()); }
    @Override public void onLoad(UnionSplashAd ad) { load(ad, ad.getAdInfo()); }
    @Override public void onLoad(UnionBannerAd ad) { load(ad, ad.getAdInfo()); }
    @Override public void onAdShow() { calls.add("show"); }
    /**
     * Both show overloads record the same "show", as both click callbacks record "click" and both
     * skip callbacks "skip", so expected lists don't tell them apart.
     */
    @Override public void onAdShow(View view) { calls.add("show"); }
    @Override public void onAdVideoBarClick() { calls.add("click"); }
    @Override public void onAdClick(View view) { calls.add("click"); }
    @Override public void onAdClose() { calls.add("close"); }
    @Override public void onVideoComplete() { calls.add("complete"); }
    @Override public void onSkippedVideo() { calls.add("skip"); }
    @Override public void onAdSkip() { calls.add("skip"); }
    @Override public void onAdTimeOver() { calls.add("timeover"); }
    @Override public void onRenderFail(View view, String msg, int code) { calls.add("renderFail"); }
    /**
     * Only the verify flag is recorded; amount and name are dropped.
     */
    @Override public void onRewardVerify(boolean verify, int amount, String name) { calls.add("reward:" + verify); }

    /** The params of the first event of that name whose field has that value; null if none came. */
    public static JSONObject event(UnionTestSupport union, String name, String field, String value) throws Exception {
        union.eventNames();
        for (JSONObject e : union.events()) {
            // optString gives "" for a missing field, so an event lacking the field matches only
            // when value is "".
            if (name.equals(e.getString("event")) && value.equals(e.getJSONObject("params").optString(field))) {
                return e.getJSONObject("params");
            }
        }
        return null;
    }

    /**
     * Feed ads arrive as a list; each one goes through load, so they land in the same calls and
     * loaded lists as single ads.
     */
    public UnionFeedAd.UnionFeedAdListener feed() {
        return new UnionFeedAd.UnionFeedAdListener() {
            @Override public void onError(int code, String msg) { Rec.this.onError(code, msg); }
            @Override public void onLoad(List<UnionFeedAd> ads) { for (UnionFeedAd ad : ads) { load(ad, ad.getAdInfo()); } }
        };
    }

    public UnionInteractionAd.UnionInteractionAdListener interstitial() {
        return new UnionInteractionAd.UnionInteractionAdListener() {
            @Override public void onError(int code, String msg) { Rec.this.onError(code, msg); }
            @Override public void onLoad(List<UnionInteractionAd> ads) { for (UnionInteractionAd ad : ads) { load(ad, ad.getAdInfo()); } }
        };
    }

    /**
     * Draw ads are handled like feed ads: errors forward to onError and each ad to load.
     */
    public UnionDrawVideoAd.UnionDrawVideoAdListener draw() {
        return new UnionDrawVideoAd.UnionDrawVideoAdListener() {
            @Override public void onError(int code, String msg) { Rec.this.onError(code, msg); }
            @Override public void onLoad(List<UnionDrawVideoAd> ads) { for (UnionDrawVideoAd ad : ads) { load(ad, ad.getAdInfo()); } }
        };
    }
}
