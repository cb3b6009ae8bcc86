package com.lannevel.union.sdk.waterfall;

import com.lannevel.union.sdk.UnionRewardVideoAd;

import java.util.List;

/** The controller of one serial waterfall, handed to the network loaders as their context. */
public interface AdLoadContext {
    /**
     * A loader calls this with the reward ad it loaded and that ad's image URLs.
     */
    void onRewardVideo(List<String> imageUrls, UnionRewardVideoAd rewardVideoAd);

    void onFailed(String errorText);

    /** Loads the next source; errorText is the tag of the step that failed before. */
    void loadNext(String errorText);

    /** Loads the slot's default unit of the network named "__sdk__&lt;network&gt;", with no context. */
    void loadFallback(String platform, String errorText);

    /** True when no source is left to load. */
    boolean isExhausted();

    void release();
}
