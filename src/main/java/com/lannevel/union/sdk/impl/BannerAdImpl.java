/*
 * Wraps a network banner with its AdInfo, whose source becomes the wrapper's tag, so adInfo must
 * be non-null.
 */
package com.lannevel.union.sdk.impl;

import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.draw.AdInfo;

/** A banner ad from any network. */
public class BannerAdImpl extends BaseAdImpl implements UnionBannerAd {

    public BannerAdImpl(Object sdkAd, AdInfo adInfo) {
        super(sdkAd, adInfo.getSource());
        this.adInfo = adInfo;
    }
}
