/*
 * Wraps a full-screen video ad from any source and holds the interaction listener that the app
 * sets on it. The Baidu accessor returns the wrapped object only when it is a Baidu
 * FullScreenVideoAd, and null otherwise, so callers with any source get null rather than a cast
 * error.
 */
package com.lannevel.union.sdk.impl;

import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;

/** A full-screen video ad from any network; the Baidu one is attached before it loads. */
public class FullScreenVideoAdImpl extends BaseAdImpl implements UnionFullScreenVideoAd {
    private AdInteractionListener interactionListener;

    public FullScreenVideoAdImpl(Object sdkAd, String source) {
        super(sdkAd, source);
    }

    public FullScreenVideoAd getBdFullScreenVideoAd() {
        return sdkAd instanceof FullScreenVideoAd ? (FullScreenVideoAd) sdkAd : null;
    }

    /**
     * Replaces whatever object the constructor stored, so later calls to getBdFullScreenVideoAd
     * return this ad.
     */
    public void setBdFullScreenVideoAd(FullScreenVideoAd ad) {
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
