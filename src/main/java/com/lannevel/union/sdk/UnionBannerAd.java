package com.lannevel.union.sdk;

import com.lannevel.union.sdk.draw.AdInfo;

/** A loaded banner ad, from any network. */
public interface UnionBannerAd {
    AdInfo getAdInfo();

    /** True while the ad is younger than its cache timeout. */
    boolean isValid();

    /** Age in seconds, as text. */
    String getCacheTime();

    String getWfSort();

    interface UnionBannerAdListener {
        void onError(int code, String msg);

        void onLoad(UnionBannerAd ad);
    }
}
