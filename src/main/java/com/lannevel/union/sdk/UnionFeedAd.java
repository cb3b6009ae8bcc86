package com.lannevel.union.sdk;

import com.lannevel.union.sdk.draw.AdInfo;

import java.util.List;

/** A loaded feed (native) ad, from any network. */
public interface UnionFeedAd {
    AdInfo getAdInfo();

    interface UnionFeedAdListener {
        void onError(int code, String msg);

        /**
         * One request can fill several ads; tt loads ask for Math.max(1, adCount) of them.
         */
        void onLoad(List<UnionFeedAd> ads);
    }
}
