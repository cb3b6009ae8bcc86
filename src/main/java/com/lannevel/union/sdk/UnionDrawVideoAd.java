/*
 * Describes what callers can do with a loaded draw ad, and the listener sets it reports through:
 * render results and clicks on the view, video playback progress and state, and the custom item
 * actions. Loading reports through UnionDrawVideoAdListener, either with a list of ads or with an
 * error code and message.
 */
package com.lannevel.union.sdk;

import android.view.View;

import com.lannevel.union.sdk.draw.AdInfo;

import java.util.List;

/** A loaded draw (vertical video) ad, from any network. */
public interface UnionDrawVideoAd {
    void destroy();

    AdInfo getAdInfo();

    String getCacheTime();

    /**
     * The price as text, like the other ad interfaces' getCpm.
     */
    String getCpm();

    View getDrawView();

    String getId();

    int getProType();

    String getSource();

    String getTitle();

    double getVideoDuration();

    String getWfSort();

    boolean isValid();

    void release();

    void render();

    void resume();

    void setAdInfo(AdInfo adInfo);

    void setCustomItemClickListener(CustomItemClickListener listener);

    void setInteractionListener(InteractionListener listener);

    void setVideoListener(VideoListener listener);

    String source();

    interface UnionDrawVideoAdListener {
        void onError(int code, String msg);

        /**
         * In the tt loader each ad the network returns becomes one entry, in the network's order.
         */
        void onLoad(List<UnionDrawVideoAd> ads);
    }

    /**
     * Render success reports the rendered width and height; render failure reports a message and
     * code.
     */
    interface InteractionListener {
        void onAdClick(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    interface VideoListener {
        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onVideoAdContinuePlay();

        void onVideoAdPaused();

        void onVideoAdStartPlay();

        void onVideoError(int errorCode, int extraCode);

        void onVideoLoad();
    }

    interface CustomItemClickListener {
        void onCancel();

        void onDownload();

        void onTitleClick(int type);
    }
}
