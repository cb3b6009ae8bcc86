/*
 * Wraps one feed ad with its AdInfo and prefetch flag; unlike the banner wrapper, it accepts a
 * null AdInfo and then leaves the source null.
 */
package com.lannevel.union.sdk.impl;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.draw.AdInfo;

/** One feed (native) item from any network; isBuff marks a prefetched one. */
public class FeedAdImpl extends BaseAdImpl implements UnionFeedAd {
    private final boolean isBuff;

    public FeedAdImpl(Object sdkAd, AdInfo adInfo, boolean isBuff, UnionAdSlot slot) {
        super(sdkAd, adInfo != null ? adInfo.getSource() : null);
        this.adInfo = adInfo;
        this.isBuff = isBuff;
    }

    @Override
    public String toString() {
        // The text form shows the source tag, the network ad's own toString and the prefetch flag.
        return "FeedAdImpl{source=" + source + ", ad=" + sdkAd + ", buff=" + isBuff + "}";
    }
}
