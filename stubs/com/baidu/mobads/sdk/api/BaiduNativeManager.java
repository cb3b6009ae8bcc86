// Stand-in for the Baidu ad SDK's feed ad loader (the SDK can't be had here).
package com.baidu.mobads.sdk.api;

import android.content.Context;

import adnetwork.AdServer;

import java.util.Collections;

public class BaiduNativeManager {
    private final String placeId;

    public BaiduNativeManager(Context context, String placeId) {
        this.placeId = placeId;
    }

    /** Answers on the main thread with one feed item, or onNoAd. */
    public void loadFeedAd(RequestParameters params, final FeedAdListener listener) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                AdServer.Offer offer = AdServer.fill("ssp", placeId);
                if (offer == null) {
                    listener.onNoAd(AdServer.NO_FILL, "no ad for " + placeId);
                } else {
                    listener.onNativeLoad(Collections.singletonList(new NativeResponse(offer)));
                }
            }
        });
    }

    public interface FeedAdListener {
        void onNativeFail(int reason, String message);

        void onNativeLoad(java.util.List<NativeResponse> list);

        void onVideoDownloadSuccess();

        void onLpClosed();

        void onVideoDownloadFailed();

        void onNoAd(int reason, String message);
    }
}
