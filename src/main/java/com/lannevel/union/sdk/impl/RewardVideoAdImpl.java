/*
 * Wraps a reward video ad from any source and holds the interaction listener that the app sets on
 * it. The Baidu accessor returns the wrapped object only when it is a Baidu RewardVideoAd, and
 * null otherwise, so callers with any source get null rather than a cast error.
 */
package com.lannevel.union.sdk.impl;

import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;

/** A reward video ad from any network; the Baidu one is attached before it loads. */
public class RewardVideoAdImpl extends BaseAdImpl implements UnionRewardVideoAd {
    private AdInteractionListener interactionListener;

    public RewardVideoAdImpl(Object sdkAd, String source) {
        super(sdkAd, source);
    }

    public RewardVideoAd getBdRewardVideoAd() {
        return sdkAd instanceof RewardVideoAd ? (RewardVideoAd) sdkAd : null;
    }

    /**
     * Replaces whatever object the constructor stored, so later calls to getBdRewardVideoAd return
     * this ad.
     */
    public void setBdRewardVideoAd(RewardVideoAd ad) {
        sdkAd = ad;
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        interactionListener = listener;
    }

    public AdInteractionListener getAdInteractionListener() {
        return interactionListener;
    }
}
