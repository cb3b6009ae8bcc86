// Stand-in for the TT (Pangle) ad SDK's loaded ad (the SDK can't be had here). It plays its video
// while its view is on screen, answers taps on the registered views, and downloads the advertised
// app (to the cache folder) when tapped.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import adnetwork.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TTAd implements TTDrawFeedAd, TTNativeExpressAd {
    private static final long APK_BYTES = 2048;
    private final Context context;
    private final AdServer.Offer offer;
    private boolean canInterrupt;
    private FrameLayout videoView;
    private View expressView;
    private AdServer.Playback playback;
    private VideoAdListener feedVideoListener;
    private ExpressVideoAdListener expressVideoListener;
    private ExpressAdInteractionListener expressListener;
    private TTAppDownloadListener downloadListener;
    private boolean downloading;

    TTAd(Context context, AdServer.Offer offer) {
        this.context = context;
        this.offer = offer;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("price", offer.ecpm);
        info.put("title", offer.title);
        if (offer.appPackage != null) {
            info.put("app_package", offer.appPackage);
            info.put("download_path", apk().getAbsolutePath());
        }
        return info;
    }

    @Override
    public void win(Double price) {
        AdServer.notice("tt", offer.placement, "win " + price);
    }

    @Override
    public void loss(Double price, String reason, String winBidder) {
        AdServer.notice("tt", offer.placement, "loss " + price + " " + reason + " " + winBidder);
    }

    @Override
    public String getTitle() {
        return offer.title;
    }

    @Override
    public String getDescription() {
        return offer.description;
    }

    @Override
    public String getButtonText() {
        // The button text is fixed by ad type in this stub, not taken from the text the ad was
        // served with.
        return offer.appPackage != null ? "立即下载" : "查看详情";
    }

    @Override
    public TTImage getIcon() {
        // The icon has no URL in this stub, where the Pangle SDK's getIcon gives the served ad's
        // icon image.
        return new TTImage(null);
    }

    @Override
    public TTImage getVideoCoverImage() {
        // No cover URL here either, where the SDK gives the video's cover image.
        return new TTImage(null);
    }

    @Override
    public Bitmap getAdLogo() {
        // A blank 16x16 bitmap takes the place of the ad logo that the Pangle SDK supplies.
        return Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    }

    @Override
    public int getInteractionType() {
        return offer.appPackage != null ? 4 : 3;
    }

    @Override
    public double getVideoDuration() {
        return offer.videoMs / 1000.0;
    }

    @Override
    public void setCanInterruptVideoPlay(boolean can) {
        canInterrupt = can;
    }

    @Override
    public View getAdView() {
        if (videoView == null) {
            videoView = new FrameLayout(context);
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canInterrupt && playback != null) {
                        if (playback.isPlaying()) {
                            playback.pause();
                        } else {
                            playback.play();
                        }
                    }
                }
            });
        }
        return videoView;
    }

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        feedVideoListener = listener;
        listener.onVideoLoad(this);
    }

    @Override
    public void setVideoAdListener(ExpressVideoAdListener listener) {
        expressVideoListener = listener;
        listener.onVideoLoad();
    }

    @Override
    public void setDownloadListener(TTAppDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        bindTaps(clickViews, listener, false);
        bindTaps(creativeViews, listener, true);
        AdServer.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTAd.this);
                play();
            }
        });
    }

    private void bindTaps(List<View> views, final AdInteractionListener listener, final boolean creative) {
        if (views == null) {
            return;
        }
        for (View v : views) {
            if (v == null) {
                continue;
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (creative) {
                        listener.onAdCreativeClick(view, TTAd.this);
                    } else {
                        listener.onAdClicked(view, TTAd.this);
                    }
                    tapped();
                }
            });
        }
    }

    @Override
    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        expressListener = listener;
    }

    @Override
    public void render() {
        if (expressView == null) {
            TextView view = new TextView(context);
            view.setText(offer.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expressListener != null) {
                        expressListener.onAdClicked(v, getInteractionType());
                    }
                    tapped();
                }
            });
            AdServer.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    if (expressListener != null) {
                        expressListener.onAdShow(expressView, getInteractionType());
                    }
                    play();
                }
            });
            expressView = view;
        }
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (expressListener != null) {
                    // Reports a size of 0 by 0, where the SDK passes the rendered view's width and
                    // height.
                    expressListener.onRenderSuccess(expressView, 0, 0);
                }
            }
        });
    }

    @Override
    public View getExpressAdView() {
        return expressView;
    }

    private void play() {
        if (playback == null) {
            playback = new AdServer.Playback(offer.videoMs, new AdServer.Playback.Listener() {
                @Override
                public void onStart() {
                    if (feedVideoListener != null) {
                        feedVideoListener.onVideoAdStartPlay(TTAd.this);
                    }
                    if (expressVideoListener != null) {
                        expressVideoListener.onVideoAdStartPlay();
                    }
                }

                @Override
                public void onPause() {
                    if (feedVideoListener != null) {
                        feedVideoListener.onVideoAdPaused(TTAd.this);
                    }
                    if (expressVideoListener != null) {
                        expressVideoListener.onVideoAdPaused();
                    }
                }

                @Override
                public void onResume() {
                    if (feedVideoListener != null) {
                        feedVideoListener.onVideoAdContinuePlay(TTAd.this);
                    }
                    if (expressVideoListener != null) {
                        expressVideoListener.onVideoAdContinuePlay();
                    }
                }

                @Override
                public void onProgress(long current, long duration) {
                    if (feedVideoListener != null) {
                        feedVideoListener.onProgressUpdate(current, duration);
                    }
                    if (expressVideoListener != null) {
                        expressVideoListener.onProgressUpdate(current, duration);
                    }
                }

                @Override
                public void onComplete() {
                    if (feedVideoListener != null) {
                        feedVideoListener.onVideoAdComplete(TTAd.this);
                    }
                    if (expressVideoListener != null) {
                        expressVideoListener.onVideoAdComplete();
                    }
                }
            });
        }
        playback.play();
    }

    private File apk() {
        return new File(new File(context.getCacheDir(), "tt_downloads"), offer.appPackage + ".apk");
    }

    /** A tap on an app ad downloads the app once: progress, then the finished file. */
    private void tapped() {
        if (offer.appPackage == null || downloading) {
            return;
        }
        downloading = true;
        final String fileName = apk().getName();
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (downloadListener == null) {
                    return;
                }
                downloadListener.onDownloadActive(APK_BYTES, APK_BYTES / 2, fileName, offer.title);
                File apk = apk();
                apk.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(apk)) {
                    // The download writes 2048 zero bytes to the cache file after a single
                    // half-way progress call, where the SDK fetches the advertised app's APK.
                    out.write(new byte[(int) APK_BYTES]);
                } catch (Exception e) {
                    downloadListener.onDownloadFailed(APK_BYTES, APK_BYTES / 2, fileName, offer.title);
                    return;
                }
                downloadListener.onDownloadFinished(APK_BYTES, fileName, offer.title);
            }
        });
    }

    @Override
    public void destroy() {
        if (playback != null) {
            playback.stop();
        }
    }
}
