// Stand-in for the Kuaishou (KS) ad SDK's loaded ad (the SDK can't be had here): its view is exposed
// and plays while on screen, pauses when taken off screen, and a tap on it is a click.
package com.kwad.sdk.api;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adnetwork.AdServer;

class KsAdImpl implements KsDrawAd {
    private final AdServer.Offer offer;
    private AdInteractionListener listener;
    private View drawView;
    private AdServer.Playback playback;
    private boolean exposed;

    KsAdImpl(AdServer.Offer offer) {
        this.offer = offer;
    }

    @Override
    public int getECPM() {
        return offer.ecpm;
    }

    @Override
    public String getTitle() {
        return offer.title;
    }

    @Override
    public String getAppPackageName() {
        return offer.appPackage;
    }

    @Override
    public void setBidEcpm(int price) {
        AdServer.notice("ks", offer.placement, "win " + price);
    }

    @Override
    public void reportLoss(int winPrice, String winner) {
        AdServer.notice("ks", offer.placement, "loss " + winPrice + " " + winner);
    }

    @Override
    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public View getDrawView(Context context) {
        if (drawView == null) {
            // The draw view is an empty FrameLayout with no video or ad content, where the
            // Kuaishou SDK's draw view renders the video ad itself.
            drawView = new FrameLayout(context);
            drawView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A tap only reports the click, where the SDK's draw ad also opens the
                        // landing page or starts the app download.
                        listener.onAdClicked();
                    }
                }
            });
            drawView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!exposed) {
                        exposed = true;
                        if (listener != null) {
                            listener.onAdShow();
                        }
                    }
                    playback().play();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    playback().pause();
                }
            });
        }
        return drawView;
    }

    private AdServer.Playback playback() {
        if (playback == null) {
            playback = new AdServer.Playback(offer.videoMs, new AdServer.Playback.Listener() {
                @Override
                public void onStart() {
                    if (listener != null) {
                        listener.onVideoPlayStart();
                    }
                }

                @Override
                public void onPause() {
                    if (listener != null) {
                        listener.onVideoPlayPause();
                    }
                }

                @Override
                public void onResume() {
                    if (listener != null) {
                        listener.onVideoPlayResume();
                    }
                }

                @Override
                public void onProgress(long current, long duration) {
                }

                @Override
                public void onComplete() {
                    if (listener != null) {
                        listener.onVideoPlayEnd();
                    }
                }
            });
        }
        return playback;
    }
}
