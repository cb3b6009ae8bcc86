package com.lannevel.union.sdk;

import android.view.View;

import com.baidu.mobads.sdk.api.SplashAd;
import com.lannevel.union.sdk.draw.AdInfo;

/** A loaded splash ad, from any network. */
public interface UnionSplashAd {
    AdInfo getAdInfo();

    /** True while the ad is younger than its cache timeout. */
    boolean isValid();

    /** Age in seconds, as text. */
    String getCacheTime();

    /** The Baidu ad behind this one (null for other networks). */
    SplashAd getBdSplashAd();

    void setInteractionListener(InteractionListener listener);

    /**
     * onLoad gets exactly one ad, unlike the feed, draw and interstitial listeners.
     */
    interface UnionSplashAdListener {
        void onError(int code, String msg);

        void onLoad(UnionSplashAd ad);
    }

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdSkip();

        void onAdTimeOver();
    }
}
