package com.lannevel.union.sdk.impl;

import com.lannevel.union.sdk.draw.AdInfo;

/**
 * What every loaded-ad wrapper keeps: the network's ad, the source tag, the ad's AdInfo and its
 * age. An ad is valid while younger than its cache timeout (20 minutes when none is set).
 */
public abstract class BaseAdImpl {
    /**
     * Used when there is no AdInfo or its cache timeout is 0.
     */
    private static final long DEFAULT_TIMEOUT_MS = 20 * 60 * 1000L;

    protected Object sdkAd;
    protected final String source;
    protected AdInfo adInfo;
    /**
     * Set when the wrapper is built, so an ad's age counts from then.
     */
    protected final long createTime = System.currentTimeMillis();

    protected BaseAdImpl(Object sdkAd, String source) {
        this.sdkAd = sdkAd;
        this.source = source;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    /** The network's ad behind this wrapper. */
    public Object getSdkAd() {
        return sdkAd;
    }

    public boolean isValid() {
        // 20 minutes is 1,200,000 ms. With a valid time of 5, the timeout is 300,000 ms instead.
        long timeout = adInfo != null && adInfo.getCacheTimeout() > 0 ? adInfo.getCacheTimeout() : DEFAULT_TIMEOUT_MS;
        return System.currentTimeMillis() - createTime < timeout;
    }

    /** Age in whole seconds, as text. */
    public String getCacheTime() {
        // Integer division truncates: 59,999 ms gives "59".
        return (System.currentTimeMillis() - createTime) / 1000 + "";
    }

    public String getCpm() {
        // Falls back to "0" when no AdInfo is attached.
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }
}
