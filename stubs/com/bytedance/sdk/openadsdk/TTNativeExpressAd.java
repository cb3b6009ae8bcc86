// Stand-in for the TT (Pangle) ad SDK's template-rendered ad (the SDK can't be had here).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd extends TTClientBidding {
    void setCanInterruptVideoPlay(boolean can);

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setVideoAdListener(ExpressVideoAdListener listener);

    int getInteractionType();

    void setDownloadListener(TTAppDownloadListener listener);

    /** Builds the ad's view, then answers onRenderSuccess. */
    void render();

    View getExpressAdView();

    void destroy();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
