package com.lannevel.union.sdk;

import android.view.View;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.lannevel.union.sdk.draw.AdInfo;

import java.util.List;

/** A loaded interstitial ad, from any network. */
public interface UnionInteractionAd {
    AdInfo getAdInfo();

    /** True while the ad is younger than its cache timeout. */
    boolean isValid();

    /** Age in seconds, as text. */
    String getCacheTime();

    String getWfSort();

    /** The Baidu ad behind this one (null for other networks). */
    ExpressInterstitialAd getBdExpressInterstitialAd();

    void setInteractionListener(InteractionListener listener);

    interface UnionInteractionAdListener {
        void onError(int code, String msg);

        /**
         * A list, unlike the splash and video listeners, because one load may fill several ads.
         */
        void onLoad(List<UnionInteractionAd> ads);
    }

    interface InteractionListener {
        void onAdShow(View view);

        void onAdClick(View view);

        void onAdClose();

        void onRenderFail(View view, String msg, int code);
    }
}
