package com.lannevel.union.sdk;

import com.lannevel.union.sdk.draw.AdInfo;

/** A loaded full-screen video ad, from any network. */
public interface UnionFullScreenVideoAd {
    AdInfo getAdInfo();

    /** True while the ad is younger than its cache timeout. */
    boolean isValid();

    String getCpm();

    /** Age in seconds, as text. */
    String getCacheTime();

    String getWfSort();

    /**
     * Replaces any listener set before.
     */
    void setAdInteractionListener(AdInteractionListener listener);

    interface UnionFullScreenVideoAdListener {
        void onError(int code, String msg);

        void onLoad(UnionFullScreenVideoAd ad);
    }

    interface AdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
