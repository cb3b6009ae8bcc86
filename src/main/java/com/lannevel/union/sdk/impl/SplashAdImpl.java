/*
 * Wraps a network's splash ad in the union interface. BaseAdImpl holds the ad in sdkAd, which
 * setBdSplashAd can later replace with a Baidu SplashAd. The interaction listener is only stored
 * here, for callers to read back.
 */
package com.lannevel.union.sdk.impl;

import com.baidu.mobads.sdk.api.SplashAd;
import com.lannevel.union.sdk.UnionSplashAd;

/** A splash ad from any network; the Baidu one is attached before it loads. */
public class SplashAdImpl extends BaseAdImpl implements UnionSplashAd {
    private InteractionListener interactionListener;

    public SplashAdImpl(Object sdkAd, String source) {
        super(sdkAd, source);
    }

    @Override
    public SplashAd getBdSplashAd() {
        // Returns null while sdkAd holds another network's ad or nothing yet, so callers check for
        // null first.
        return sdkAd instanceof SplashAd ? (SplashAd) sdkAd : null;
    }

    public void setBdSplashAd(SplashAd ad) {
        sdkAd = ad;
    }

    @Override
    public void setInteractionListener(InteractionListener listener) {
        interactionListener = listener;
    }

    public InteractionListener getInteractionListener() {
        return interactionListener;
    }
}
