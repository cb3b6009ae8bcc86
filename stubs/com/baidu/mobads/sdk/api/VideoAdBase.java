// Stand-in for the Baidu ad SDK (can't be had here): the part its full-screen and reward video ads
// share. show() plays the video in looper time; click(), skip() and close() stand for the user's
// touches on the ad.
package com.baidu.mobads.sdk.api;

import adnetwork.AdServer;

abstract class VideoAdBase extends AdBase {
    final FullScreenVideoAd.FullScreenVideoAdListener listener;
    private AdServer.Playback playback;

    VideoAdBase(String placeId, FullScreenVideoAd.FullScreenVideoAdListener listener) {
        super(placeId);
        this.listener = listener;
    }

    public void load() {
        request(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
                listener.onVideoDownloadSuccess();
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed(noAdMessage());
            }
        });
    }

    /** Shows a loaded ad once; the video then plays to its end unless skipped or closed. */
    public void show() {
        if (offer == null || playback != null) {
            return;
        }
        listener.onAdShow();
        playback = new AdServer.Playback(offer.videoMs, new AdServer.Playback.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onProgress(long current, long duration) {
            }

            @Override
            public void onComplete() {
                listener.playCompletion();
                played();
            }
        });
        playback.play();
    }

    /** After the video played to its end. */
    void played() {
    }

    public void click() {
        if (playback != null) {
            listener.onAdClick();
        }
    }

    public void skip() {
        if (playback != null && playback.isPlaying()) {
            playback.stop();
            listener.onAdSkip(progress());
        }
    }

    public void close() {
        if (playback != null) {
            playback.stop();
            listener.onAdClose(progress());
        }
    }

    private float progress() {
        return offer.videoMs <= 0 ? 1f : playback.getPosition() / (float) offer.videoMs;
    }
}
