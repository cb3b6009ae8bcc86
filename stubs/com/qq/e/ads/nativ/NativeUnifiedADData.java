// Stand-in for the GDT ad SDK's native (feed and draw) ad (the SDK can't be had here). Once bound, it
// is exposed when its container is on screen, plays its video while on screen, and answers taps on
// the bound views; a tap on an app ad downloads the app (status 4 with progress, then 8).
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import adnetwork.AdServer;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedADData implements IBidding {
    public static final int STATUS_NOT_INSTALLED = 0;
    public static final int STATUS_DOWNLOADING = 4;
    public static final int STATUS_DOWNLOADED = 8;

    private final AdServer.Offer offer;
    private NativeADEventListener eventListener;
    private AdServer.Playback playback;
    private boolean onScreen;
    private boolean exposed;
    private int appStatus = STATUS_NOT_INSTALLED;
    private int progress;

    NativeUnifiedADData(AdServer.Offer offer) {
        this.offer = offer;
    }

    public String getTitle() {
        return offer.title;
    }

    public String getIconUrl() {
        // Always null in this stub, whereas the SDK returns the ad's icon URL.
        return null;
    }

    public boolean isAppAd() {
        return offer.appPackage != null;
    }

    /** The advertised app, null for a landing-page ad. */
    public String getAppPackage() {
        return offer.appPackage;
    }

    public NativeUnifiedADAppMiitInfo getAppMiitInfo() {
        return isAppAd() ? new NativeUnifiedADAppMiitInfo(offer.title) : null;
    }

    /** 2: a video ad. */
    public int getAdPatternType() {
        // Fixed at 2 (video) in this stub, whereas the SDK reports each ad's own pattern, such as
        // its image layouts.
        return 2;
    }

    public int getECPM() {
        return offer.ecpm;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        eventListener = listener;
    }

    /**
     * This stub adds no ad logo, so params is ignored; the SDK places its logo with them.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews, List<View> customClickViews) {
        List<View> views = new ArrayList<>();
        if (clickViews != null) {
            views.addAll(clickViews);
        }
        if (customClickViews != null) {
            views.addAll(customClickViews);
        }
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clicked();
                    }
                });
            }
        }
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                onScreen = true;
                if (!exposed) {
                    exposed = true;
                    if (eventListener != null) {
                        eventListener.onADExposed();
                    }
                }
                if (playback != null) {
                    playback.play();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                onScreen = false;
                if (playback != null) {
                    playback.pause();
                }
            }
        });
    }

    /**
     * The VideoOption is ignored here, so the video plays whenever the ad is on screen; in the SDK
     * the option's autoplay policy decides.
     */
    public void bindMediaView(MediaView view, VideoOption option, final NativeADMediaListener listener) {
        listener.onVideoInit();
        listener.onVideoLoading();
        playback = new AdServer.Playback(offer.videoMs, new AdServer.Playback.Listener() {
            @Override
            public void onStart() {
                listener.onVideoStart();
            }

            @Override
            public void onPause() {
                listener.onVideoPause();
            }

            @Override
            public void onResume() {
                listener.onVideoResume();
            }

            @Override
            public void onProgress(long current, long duration) {
            }

            @Override
            public void onComplete() {
                listener.onVideoCompleted();
            }
        });
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoReady();
                listener.onVideoLoaded((int) offer.videoMs);
                if (onScreen && playback != null) {
                    playback.play();
                }
            }
        });
    }

    private void clicked() {
        if (eventListener != null) {
            eventListener.onADClicked();
        }
        if (isAppAd() && appStatus == STATUS_NOT_INSTALLED) {
            download();
        }
    }

    private void download() {
        appStatus = STATUS_DOWNLOADING;
        progress = 0;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                progress = Math.min(100, progress + 50);
                if (progress >= 100) {
                    appStatus = STATUS_DOWNLOADED;
                } else {
                    AdServer.post(this);
                }
                if (eventListener != null) {
                    eventListener.onADStatusChanged();
                }
            }
        });
    }

    /** Resumes a video paused while the ad was on screen. */
    public void resume() {
        if (onScreen && playback != null) {
            playback.play();
        }
    }

    public void destroy() {
        if (playback != null) {
            playback.stop();
        }
        eventListener = null;
    }

    @Override
    public void sendWinNotification(int price) {
        AdServer.notice("gdt", offer.placement, "win " + price);
    }

    @Override
    public void sendLossNotification(int price, int reason, String winner) {
        AdServer.notice("gdt", offer.placement, "loss " + price + " " + reason + " " + winner);
    }
}
