/*
 * Wraps an interstitial ad from any source and holds the listener that the app sets on it.
 * getBdExpressInterstitialAd returns the wrapped object only when it is a Baidu
 * ExpressInterstitialAd, and null otherwise, so callers with any source get null rather than a
 * cast error.
 */
package com.lannevel.union.sdk.impl;

import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.lannevel.union.sdk.UnionInteractionAd;

/** An interstitial ad from any network; the Baidu one is attached before it loads. */
public class InteractionAdImpl extends BaseAdImpl implements UnionInteractionAd {
    private InteractionListener interactionListener;

    public InteractionAdImpl(Object sdkAd, String source) {
        super(sdkAd, source);
    }

    @Override
    public ExpressInterstitialAd getBdExpressInterstitialAd() {
        return sdkAd instanceof ExpressInterstitialAd ? (ExpressInterstitialAd) sdkAd : null;
    }

    /**
     * Replaces whatever object the constructor stored, so later calls to
     * getBdExpressInterstitialAd return this ad.
     */
    public void setBdExpressInterstitialAd(ExpressInterstitialAd ad) {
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
