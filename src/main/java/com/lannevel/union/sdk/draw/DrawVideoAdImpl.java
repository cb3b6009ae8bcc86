/*
 * Wraps one draw-style video ad from a single ad source (a TT feed or express ad, a KS ad, a GDT
 * native ad or an adx ad) behind the UnionDrawVideoAd interface. The constructor used fixes the
 * source tag and the scene. setInteractionListener then builds or binds the ad's view and hooks
 * the SDK callbacks, and render() starts the adx video or the TT detail-card animation.
 * getDrawView hands the resulting view to the caller. SDK callbacks are forwarded to the caller's
 * listeners and to AdEventReporter, while playStartTime, the scene-1 countdown fields and the view
 * holders are shared by those callbacks. isValid and getCacheTime measure age from creation, and
 * destroy and release tear the ad down.
 */
package com.lannevel.union.sdk.draw;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.R;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.ui.DrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.GDTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.KSDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.TTDrawVideoAdViewHolder;
import com.lannevel.union.sdk.ui.UnionSDKDialog;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

/**
 * Each instance has exactly one non-null ad object, set by its constructor, and every public
 * method branches on the source tag together with a null check of that object. After release() has
 * cleared the object, those branches fall through to their empty or default results.
 */
public class DrawVideoAdImpl implements UnionDrawVideoAd {

    /**
     * Callbacks read this field when they fire, not when they are bound, so a later setAdInfo
     * changes which info the subsequent click, show, exposure and download reports carry.
     */
    private AdInfo adInfo;
    private LiquidDrawVideoAd adxDrawAd;
    private NativeUnifiedADData gdtAd;
    private TTDrawFeedAd ttFeedAd;
    private KsDrawAd ksDrawAd;
    private UnionAdSlot adSlot;

    /**
     * Set only by the constructors to "tt", "ks", "adx" or "gdt" and compared case-insensitively
     * everywhere. It differs from source(), which reads the source stored in adInfo.
     */
    private String source;

    private InteractionListener interactionListener;
    private CustomItemClickListener customItemClickListener;
    private VideoListener videoListener;
    private TTNativeExpressAd ttExpressAd;
    /**
     * Holds the view built by setInteractionListener for TT feed and GDT ads, and getDrawView
     * returns it for those two sources. It stays null until setInteractionListener runs and again
     * after release().
     */
    private View drawView;
    /**
     * Wall-clock creation time in milliseconds, the base for both getCacheTime and isValid.
     */
    private long createTime = 0;
    /**
     * Set to the wall-clock time when playback starts or resumes and cleared to 0 on pause. The
     * pause handlers report now minus this value as the exposure time.
     */
    private long playStartTime = 0;//播放起始UI回调
    /**
     * Holds the layout used by TT feed ads outside scenes 1 to 3. showDetailCardAnimation and the
     * close-button listeners dereference it, so it must be built by createTtDrawView before
     * render() is called.
     */
    private DrawVideoAdViewHolder drawVideoViewHolder;
    private TTDrawVideoAdViewHolder ttViewHolder;
    private GDTDrawVideoAdViewHolder gdtViewHolder;

    private KSDrawVideoAdViewHolder ksViewHolder;
    /**
     * Only one detail animation runs at a time: showDetailCardAnimation cancels the previous
     * animator before it starts a new one, and release() cancels it too.
     */
    private Animator detailAnimator;

    /**
     * Per instance, so starting playback on one ad or releasing it leaves another ad's countdown
     * running.
     */
    private CountDownTimer videoCountDownTimer;
    /**
     * Milliseconds still left on the scene-1 countdown. Each tick sets it to the time the timer has
     * left, and a resume restarts the timer from this value, so a pause keeps its place. Example: a
     * 15000 ms duration paused after 4 ticks (the first comes at once) resumes at 12000.
     */
    private long remainingTime;
    /**
     * Only the TT feed, KS and GDT constructors assign the scene, so express and adx ads keep 0.
     * Scene 1 enables the countdown and the reward text, scene 3 hides the info container until
     * showAdInfoDelayed reveals it, and 0 selects the detail-card layouts.
     */
    private int scene;

    /**
     * This is the only constructor that reads the scene from the slot, so adSlot must be non-null
     * here. The KS and GDT constructors instead take the scene as an argument.
     */
    public DrawVideoAdImpl(
        TTDrawFeedAd ad, AdInfo adInfo, UnionAdSlot adSlot
    ) {
        this.source = "tt";
        this.ttFeedAd = ad;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;

        this.scene = adSlot.getScene();
    }

    /**
     * The scene is left at 0 here, so the express path ignores every scene-dependent branch.
     */
    public DrawVideoAdImpl(
        TTNativeExpressAd ad, AdInfo adInfo, UnionAdSlot adSlot
    ) {
        this.source = "tt";
        this.ttExpressAd = ad;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public DrawVideoAdImpl(
        KsDrawAd ad, AdInfo adInfo, int scene, UnionAdSlot adSlot
    ) {
        this.source = "ks";
        this.ksDrawAd = ad;
        this.adInfo = adInfo;
        this.scene = scene;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public DrawVideoAdImpl(
        LiquidDrawVideoAd ad, AdInfo adInfo, UnionAdSlot adSlot
    ) {
        this.source = "adx";
        this.adxDrawAd = ad;
        this.adInfo = adInfo;
        createTime = System.currentTimeMillis();
        this.adSlot = adSlot;
    }

    public DrawVideoAdImpl(
        NativeUnifiedADData ad, AdInfo adInfo, int scene, UnionAdSlot adSlot
    ) {
        this.source = "gdt";
        this.gdtAd = ad;
        this.adInfo = adInfo;
        this.scene = scene;
        this.adSlot = adSlot;
        createTime = System.currentTimeMillis();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. Example: 28 dp at density 2.625
     * gives 73.5 + 0.5 = 74 px, and 16 dp at density 1.5 gives 24 + 0.5, which truncates to 24 px.
     */
    private int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * Builds the self-rendered TT layout for scenes 1 to 3. It fills the holder, registers the
     * click views, attaches the video listener (and, for interaction type 4, a download listener),
     * and places the SDK's own video view into video_layout. It returns null only when adData is
     * null.
     */
    private View createTtFeedView(TTDrawFeedAd adData) {
        if (adData == null) {
            return null;
        }
        Context context = AdUnionTool.getAdTool().getContext();

        adData.setCanInterruptVideoPlay(true);

        View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_tt_ad_draw_video, null);
        ttViewHolder = new TTDrawVideoAdViewHolder(convertView);
        // In scene 3 the info container starts hidden, and showAdInfoDelayed later slides it in
        // once the ad has been shown.
        if (scene == 3) {
            ttViewHolder.adInfoContainer.setVisibility(View.GONE);
        } else {
            ttViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
        }

        ttViewHolder.video_layout.setVisibility(View.VISIBLE);
        final View videoView = adData.getAdView();
        adData.setCanInterruptVideoPlay(true);

        if (adData.getVideoCoverImage() != null && adData.getVideoCoverImage().getImageUrl() != null) {
            Glide.with(context).load(adData.getVideoCoverImage().getImageUrl()).into(ttViewHolder.img_thumb);
        }

        ttViewHolder.ad_title.setText(adData.getTitle());
        // interaction type 4 is a download ad
        ttViewHolder.ad_action.setText(adData.getInteractionType() == 4 ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
        // Scene 1 shows the countdown label only when adInfo has a positive duration, because that
        // duration is what seeds the timer in onVideoAdStartPlay. It also replaces the description
        // with the reward text, while other scenes show the ad title.
        if (scene == 1) {
            if (adInfo != null && adInfo.getDurationMs() > 0) {
                ttViewHolder.ad_video_time.setVisibility(View.VISIBLE);
            } else {
                ttViewHolder.ad_video_time.setVisibility(View.GONE);
            }
            ttViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
        } else {
            ttViewHolder.ad_video_time.setVisibility(View.GONE);
            ttViewHolder.tv_ad_desc.setText(adData.getTitle());
        }
        // The container and the action button are always clickable. The title joins the click
        // views only for non-download ads, because for download ads it opens a confirmation dialog
        // instead. The creative list stays empty.
        List<View> clickAdViews = new ArrayList<>();
        clickAdViews.add(ttViewHolder.layout_container_ad);
        List<View> creativeAdViews = new ArrayList<>();
        if (adData.getInteractionType() != 4) {
            clickAdViews.add(ttViewHolder.layoutTitle);
        } else {
            // The dialog's download button does not start anything itself. It clicks layoutAction,
            // which is registered with the SDK, so the SDK's own click handling starts the
            // download.
            ttViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BLogger.d("UAD_LOG", "gdtAdViewHolder.layoutTitle click");
                    Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                        @Override
                        public void onCancel() {
                            if (null != customItemClickListener) {
                                customItemClickListener.onCancel();
                            }
                        }

                        @Override
                        public void onDownload() {
                            ttViewHolder.layoutAction.performClick();
                            if (null != customItemClickListener) {
                                customItemClickListener.onDownload();
                            }
                        }
                    }, adInfo);
                    if (null != customItemClickListener) {
                        customItemClickListener.onTitleClick(adData.getInteractionType());
                    }
                    // The dialog is built on every tap but shown only while the tracked current
                    // activity exists and is neither finishing nor destroyed; otherwise the tap
                    // only notifies customItemClickListener.
                    if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
        clickAdViews.add(ttViewHolder.layoutAction);
        // Clicks are reported only from onAdCreativeClick, and onAdClicked does nothing. The show
        // callback is where the show and impression reports, the preload of the next draw ad for
        // this slot, and the delayed info reveal all happen.
        adData.registerViewForInteraction(ttViewHolder.layout_container_ad, clickAdViews, creativeAdViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdEventReporter.reportClick(adInfo);
                //点击回调
                if (null != interactionListener) {
                    interactionListener.onAdClick(view, 0);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                //曝光回调
                if (null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);
                // Preloading is triggered on every show of this ad, so the slot's next ad starts
                // loading while this one is on screen.
                UnionAdManagerImpl.getInstance().preloadDrawAdWf(adSlot);

                // The holder is checked because release() may already have nulled it. Outside
                // scene 3 the call does nothing.
                showAdInfoDelayed(null != ttViewHolder ? ttViewHolder.adInfoContainer : null);
            }
        });
        adData.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onProgressUpdate(long current, long duration) {
                if (null != videoListener) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                AdEventReporter.reportComplete(adInfo);
                if (null != videoListener) {
                    videoListener.onVideoAdComplete();
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdContinuePlay();
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                // Exposure time is the milliseconds since the last start or continue. Example: a
                // start at time T followed by a pause at T + 8200 reports 8200, and playStartTime
                // then returns to 0 until playback resumes.
                AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (null != videoListener) {
                    videoListener.onVideoAdPaused();
                }
                // Pausing only cancels the timer. remainingTime keeps the value from the last
                // tick.
                if (null != videoCountDownTimer) {
                    videoCountDownTimer.cancel();
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdStartPlay();
                }

                // The countdown restarts from the full duration on every start callback, and any
                // earlier timer is cancelled first so that two timers never write to the same
                // label.
                if (scene == 1 && adInfo != null && adInfo.getDurationMs() > 0) {
                    if (null != videoCountDownTimer) {
                        videoCountDownTimer.cancel();
                        videoCountDownTimer = null;
                    }
                    remainingTime = adInfo.getDurationMs();
                    // Ticks arrive once per second, and onFinish does nothing, so the label keeps
                    // whatever the last tick wrote.
                    videoCountDownTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            try {
                                // Kept from the timer itself, so the first tick, which comes at
                                // once on every start, takes no second off.
                                remainingTime = millisUntilFinished;
                                if (millisUntilFinished < 0) {
                                    ttViewHolder.ad_video_time.setText("0s");
                                } else {
                                    // Integer division truncates to whole seconds, so 9400 ms left
                                    // shows "9s". The catch swallows failures such as a holder
                                    // field that is no longer set.
                                    ttViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                }
                            } catch (Exception e) {
                            }
                            BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    videoCountDownTimer.start();
                }
            }

            @Override
            public void onVideoError(int errCode, int extraCode) {
                if (null != videoListener) {
                    videoListener.onVideoError(errCode, extraCode);
                }
                // Every video error is reported under the fixed code 60009, with the SDK's two
                // codes joined as "err:extra".
                AdEventReporter.reportAdError(adInfo.getAdId(), "tt", 60009, errCode + ":" + extraCode);
            }

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                if (null != videoListener) {
                    videoListener.onVideoLoad();
                }
            }
        });
        // The download listener is attached only for interaction type 4, the same test that routes
        // the title to the dialog.
        if (adData.getInteractionType() == 4) {
            adData.setDownloadListener(new TTAppDownloadListener() {

                // Per-listener flags make the start and finish reports fire at most once each,
                // even though onDownloadActive repeats on every progress update.
                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                        AdEventReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                        AdEventReporter.reportDownloadFinished(adInfo);
                        if (adInfo != null) {
                            String filePath = adInfo.getFilePath();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + filePath);
                            // Installation uses the path stored in adInfo, not the fileName
                            // argument of the callback. When adInfo is null the finish is reported
                            // but nothing is installed.
                            AdInstallHelper.install(filePath, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
        // Clearing first keeps video_layout holding only the SDK's view, even if the inflated
        // layout already contained children.
        ttViewHolder.video_layout.removeAllViews();
        ttViewHolder.video_layout.addView(videoView);
        return convertView;
    }

    /**
     * Builds the GDT layout. Text, click registration and bindAdToView happen inside one try
     * block; the media binding for video-pattern ads and the event listener follow outside it. The
     * event listener drives the show and click reports and relabels the action buttons as the app
     * status changes. The method returns null only when adData is null.
     */
    private View createGdtView(NativeUnifiedADData adData) {
        if (adData == null) {
            return null;
        }
        Context context = AdUnionTool.getAdTool().getContext();
        View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_gdt_ad_draw_video, null);
        gdtViewHolder = new GDTDrawVideoAdViewHolder(convertView);

        // A failure anywhere in this block is only logged. The method still goes on to bind media
        // and events, so a partly filled view can be returned.
        try {
            if (scene == 3) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
            }
            // Unlike the TT feed path, the container is set visible only in scene 1. Scene 0 hides
            // it further down, and scene 2 leaves it as the layout inflated it.
            if (scene == 1) {
                gdtViewHolder.adInfoContainer.setVisibility(View.VISIBLE);
                if (adInfo != null && adInfo.getDurationMs() > 0) {
                    gdtViewHolder.ad_video_time.setVisibility(View.VISIBLE);
                } else {
                    gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                }
                gdtViewHolder.tv_ad_desc.setText(context.getResources().getString(R.string.ad_draw_reward_desc));
            } else {
                gdtViewHolder.ad_video_time.setVisibility(View.GONE);
                gdtViewHolder.tv_ad_desc.setText(adData.getTitle());
            }
            List<View> clickAdViews = new ArrayList<>();
            List<View> creativeAdViews = new ArrayList<>();
            // Scene 0 uses the detail card in place of the info container: the icon becomes a
            // creative view, the card's action text becomes a click view, and the close icon
            // simply hides the card.
            if (scene == 0) {
                gdtViewHolder.adInfoContainer.setVisibility(View.GONE);
                gdtViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                String appName = "";
                if (adData.getAppMiitInfo() != null) {
                    appName = adData.getAppMiitInfo().getAppName();
                }
                // The app name from the GDT compliance info is preferred, and adInfo's ad name is
                // used when that name is missing or empty.
                if (TextUtils.isEmpty(appName) && adInfo != null) {
                    appName = adInfo.getAdName();
                }
                gdtViewHolder.tv_app_name.setText(appName);
                gdtViewHolder.tv_app_desc.setText(adData.getTitle());
                gdtViewHolder.tv_video_ad_action.setText(adData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                creativeAdViews.add(gdtViewHolder.iv_app_icon);
                clickAdViews.add(gdtViewHolder.tv_video_ad_action);
                Glide.with(context).load(adData.getIconUrl()).into(gdtViewHolder.iv_app_icon);
                gdtViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gdtViewHolder.rl_ad_detail_card.setVisibility(View.GONE);
                    }
                });
            } else {
                gdtViewHolder.ad_title.setText(adData.getTitle());
                gdtViewHolder.ad_action.setText(adData.isAppAd() ? R.string.feed_ad_action_download : R.string.feed_ad_action_landing);
                // In scenes other than 0 the icon URL is handed to adInfo rather than loaded into
                // a view here. A null adInfo throws at this point and lands in the catch.
                adInfo.loadIcon(adData.getIconUrl());
                // For non-app ads the title is a creative view. For app ads it opens the same
                // confirm-then-click dialog as the TT path, and the ad pattern type, not an
                // interaction type, is passed to onTitleClick.
                if (!adData.isAppAd()) {
                    creativeAdViews.add(gdtViewHolder.layoutTitle);
                } else {
                    gdtViewHolder.layoutTitle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog dialog = UnionSDKDialog.showDownloadSureDialog(context, new UnionSDKDialog.OnDownloadDialogBtnClickListener() {
                                @Override
                                public void onCancel() {
                                    if (null != customItemClickListener) {
                                        customItemClickListener.onCancel();
                                    }
                                }

                                @Override
                                public void onDownload() {
                                    gdtViewHolder.layoutAction.performClick();
                                    if (null != customItemClickListener) {
                                        customItemClickListener.onDownload();
                                    }
                                }
                            }, adInfo);
                            if (null != customItemClickListener) {
                                customItemClickListener.onTitleClick(adData.getAdPatternType());
                            }
                            if (UnionActivityUtils.getInstance().getCurrentActivity() != null && !UnionActivityUtils.getInstance().getCurrentActivity().isDestroyed() && !UnionActivityUtils.getInstance().getCurrentActivity().isFinishing()) {
                                dialog.show();
                            }
                        }
                    });
                }
                clickAdViews.add(gdtViewHolder.layoutAction);
            }
            // The click and creative lists are handed to the SDK, which from then on raises
            // onADClicked and onADExposed through the event listener set below.
            adData.bindAdToView(context, gdtViewHolder.layout_container_ad, null, clickAdViews, creativeAdViews);

        } catch (Exception e) {
            Log.d("uad", "gdtAdViewHolder.exception=" + e.getMessage());
        }

        // pattern type 2 is a video ad
        if (adData.getAdPatternType() == 2) {
            // These options configure the SDK media player: the auto-play policy is set to 1, and
            // video plays with sound in the feed, muted on the detail page and without a progress
            // bar.
            VideoOption.Builder videoPlayPolicy = new VideoOption.Builder();
            videoPlayPolicy.setAutoPlayPolicy(1);
            videoPlayPolicy.setAutoPlayMuted(false);
            videoPlayPolicy.setDetailPageMuted(true);
            videoPlayPolicy.setNeedProgressBar(false);

            adData.bindMediaView(gdtViewHolder.video_layout, videoPlayPolicy.build(), new NativeADMediaListener() {

                @Override
                public void onVideoInit() {

                }

                @Override
                public void onVideoLoading() {

                }

                @Override
                public void onVideoReady() {

                }

                @Override
                public void onVideoLoaded(int i) {
                    if (null != videoListener) {
                        videoListener.onVideoLoad();
                    }
                }

                @Override
                public void onVideoStart() {
                    playStartTime = System.currentTimeMillis();
                    if (null != videoListener) {
                        videoListener.onVideoAdStartPlay();
                    }
                    // Same countdown rules as the TT feed path: scene 1 with a positive duration,
                    // restarted from the full duration on each start after any older timer is
                    // cancelled.
                    if (scene == 1 && adInfo != null && adInfo.getDurationMs() > 0) {
                        if (null != videoCountDownTimer) {
                            videoCountDownTimer.cancel();
                            videoCountDownTimer = null;
                        }
                        remainingTime = adInfo.getDurationMs();
                        BLogger.d("UAD_LOG", "onVideoStart");
                        videoCountDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = millisUntilFinished;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoCountDownTimer.start();
                    }
                }

                @Override
                public void onVideoPause() {
                    AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                    playStartTime = 0;
                    if (null != videoListener) {
                        videoListener.onVideoAdPaused();
                    }
                    BLogger.d("UAD_LOG", "onVideoPause");
                    if (null != videoCountDownTimer) {
                        videoCountDownTimer.cancel();
                    }
                }

                // A resume rebuilds the timer from remainingTime, so the label continues from
                // where the pause left it. remainingTime is positive only if a scene-1 countdown
                // has already ticked, so other scenes start no timer here.
                @Override
                public void onVideoResume() {
                    playStartTime = System.currentTimeMillis();
                    if (null != videoListener) {
                        videoListener.onVideoAdContinuePlay();
                    }
                    BLogger.d("UAD_LOG", "onVideoResume");
                    if (null != videoCountDownTimer) {
                        videoCountDownTimer.cancel();
                        videoCountDownTimer = null;
                    }
                    if (remainingTime > 0) {
                        videoCountDownTimer = new CountDownTimer(remainingTime, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                try {
                                    remainingTime = millisUntilFinished;
                                    if (millisUntilFinished < 0) {
                                        gdtViewHolder.ad_video_time.setText("0s");
                                    } else {
                                        gdtViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                    }
                                } catch (Exception e) {
                                }
                                BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                            }

                            @Override
                            public void onFinish() {
                            }
                        };
                        videoCountDownTimer.start();
                    }
                }

                @Override
                public void onVideoCompleted() {
                    AdEventReporter.reportComplete(adInfo);
                    if (null != videoListener) {
                        videoListener.onVideoAdComplete();
                    }
                    // Completion forces the label to "0s" because the timer's onFinish writes
                    // nothing.
                    if (null != gdtViewHolder && null != gdtViewHolder.ad_video_time) {
                        gdtViewHolder.ad_video_time.setText("0s");
                    }
                }

                @Override
                public void onVideoError(AdError adError) {
                    if (null != videoListener) {
                        videoListener.onVideoError(adError.getErrorCode(), adError.getErrorCode());
                    }
                    AdEventReporter.reportAdError(adInfo.getAdId(), "gdt", 60009, adError.getErrorCode() + ":" + adError.getErrorMsg());
                }

                @Override
                public void onVideoStop() {

                }

                @Override
                public void onVideoClicked() {

                }
            });
        }

        // GDT reports exposure and clicks through this listener rather than through the view
        // binding. Exposure mirrors the TT onAdShow path, including the preload and the delayed
        // info reveal.
        adData.setNativeAdEventListener(new NativeADEventListener() {

            @Override
            public void onADError(AdError error) {
                if (null != interactionListener) {
                    interactionListener.onRenderFail(null, error.getErrorMsg(), error.getErrorCode());
                }
            }

            @Override
            public void onADExposed() {
                if (null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);
                UnionAdManagerImpl.getInstance().preloadDrawAdWf(adSlot);

                showAdInfoDelayed(null != gdtViewHolder ? gdtViewHolder.adInfoContainer : null);
            }

            // Both action labels are updated because the scene decides which one is visible.
            // Non-app ads always show the landing label. For app ads each status code maps to a
            // label: case 4 shows the download percentage, 8 an install prompt, 1 the open label,
            // 16 a retry prompt, 0 and 32 the download label, and anything else the landing label.
            @Override
            public void onADStatusChanged() {
                try {
                    if (!adData.isAppAd()) {
                        gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                        return;
                    }
                    // app status codes reported by the GDT SDK
                    switch (adData.getAppStatus()) {
                        case 0:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        case 4:
                            gdtViewHolder.ad_action.setText("下载" + adData.getProgress() + "%");
                            gdtViewHolder.tv_video_ad_action.setText("下载" + adData.getProgress() + "%");
                            break;
                        case 8:
                            gdtViewHolder.ad_action.setText("安装");
                            gdtViewHolder.tv_video_ad_action.setText("安装");
                            break;
                        case 1:
                            gdtViewHolder.ad_action.setText(R.string.draw_ad_action_open);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.draw_ad_action_open);
                            break;
                        case 16:
                            gdtViewHolder.ad_action.setText("下载失败，重新下载");
                            gdtViewHolder.tv_video_ad_action.setText("下载失败，重新下载");
                            break;
                        case 32:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_download);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_download);
                            break;
                        default:
                            gdtViewHolder.ad_action.setText(R.string.feed_ad_action_landing);
                            gdtViewHolder.tv_video_ad_action.setText(R.string.feed_ad_action_landing);
                            break;

                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onADClicked() {
                if (null != interactionListener) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(adInfo);
            }
        });
        return convertView;
    }

    /**
     * Acts only in scene 3, and does nothing for a null layout. About 3.5 s after the show (3000
     * ms, then a further 500 ms) it makes the layout visible and slides it up from one of its own
     * heights below into place over 400 ms.
     */
    private void showAdInfoDelayed(final RelativeLayout layout) {
        if (layout == null) {
            return;
        }
        try {
            if (scene == 3) {
                layout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (layout != null) {
                            TranslateAnimation showAction = new TranslateAnimation(
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
                            showAction.setDuration(400);
                            layout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    layout.setVisibility(View.VISIBLE);
                                    layout.startAnimation(showAction);
                                }
                            }, 500);
                        }
                    }
                }, 3000);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds the TT detail-card layout used outside scenes 1 to 3. It fills icon, cover and text,
     * appends an ad badge to the description, sizes the progress bar, wires the close button and
     * button text, and registers the click views, video listener and download listener. It returns
     * null only when adData is null.
     */
    private View createTtDrawView(TTDrawFeedAd adData) {
        if (adData == null) {
            return null;
        }
        Context context = AdUnionTool.getAdTool().getContext();

        adData.setCanInterruptVideoPlay(true);

        View convertView = LayoutInflater.from(context).inflate(R.layout.listitem_ad_draw_video, null);
        drawVideoViewHolder = new DrawVideoAdViewHolder(convertView);

        drawVideoViewHolder.video_layout.setVisibility(View.VISIBLE);
        final View videoView = adData.getAdView();
        adData.setCanInterruptVideoPlay(true);

        // When the SDK supplies no icon URL, both icon views fall back to the SDK's ad logo
        // bitmap.
        if (adData.getIcon() != null && adData.getIcon().getImageUrl() != null) {
            Glide.with(context).load(adData.getIcon().getImageUrl()).into(drawVideoViewHolder.iv_head_icon);
            Glide.with(context).load(adData.getIcon().getImageUrl()).into(drawVideoViewHolder.iv_app_icon);
        } else {
            drawVideoViewHolder.iv_head_icon.setImageBitmap(adData.getAdLogo());
            drawVideoViewHolder.iv_app_icon.setImageBitmap(adData.getAdLogo());
        }

        if (adData.getVideoCoverImage() != null && adData.getVideoCoverImage().getImageUrl() != null) {
            Glide.with(context).load(adData.getVideoCoverImage().getImageUrl()).into(drawVideoViewHolder.img_thumb);
        }

        drawVideoViewHolder.user_nick_name.setText(adData.getTitle());
        drawVideoViewHolder.tv_app_name.setText(adData.getTitle());
        drawVideoViewHolder.tv_desc.setText(adData.getDescription());
        drawVideoViewHolder.tv_app_desc.setText(adData.getDescription());

        // 设置图片资源
        Drawable drawable = context.getResources().getDrawable(R.mipmap.draw_video_ad_logo_icon);
        // 设置宽度和高度（单位为像素）
        int widthInDp = 28; // 你想要的宽度
        int heightInDp = 16; // 你想要的高度
        // The badge is sized in pixels converted from 28 by 16 dp, because an ImageSpan draws the
        // drawable at its bounds.
        drawable.setBounds(0, 0, dpToPx(context, widthInDp), dpToPx(context, heightInDp));
        // 创建ImageSpan
        ImageSpan imageSpan = new ImageSpan(drawable);
        // 创建SpannableString并插入图片
        SpannableString spannable = new SpannableString(" ad");
        // The span covers characters 1 to 3, so the image replaces "ad" and the leading space
        // separates the badge from the description text it is appended to.
        spannable.setSpan(imageSpan, 1, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        drawVideoViewHolder.tv_desc.append(spannable);

        drawVideoViewHolder.video_layout.removeAllViews();
        drawVideoViewHolder.video_layout.addView(videoView);
        // The duration is scaled by 1000 and truncated before being used as the bar's maximum, so
        // 15.3 becomes 15300.
        int maxProgressValue = (int) (adData.getVideoDuration() * 1000);
        drawVideoViewHolder.pb_ad.setMax(maxProgressValue);

        // Closing slides the card 1000 px to the left. The detail block is brought back only if
        // the card actually ended at -1000, so a slide that was interrupted first leaves the
        // detail block alone.
        drawVideoViewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawVideoViewHolder.rl_ad_detail_card.animate()
                    .translationX(-1000)
                    .setDuration(300)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (null != drawVideoViewHolder && drawVideoViewHolder.rl_ad_detail_card.getTranslationX() == -1000) {
                                drawVideoViewHolder.ll_ad_detail.animate().translationX(0).setDuration(300).start();
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
            }
        });

        drawVideoViewHolder.tv_video_ad_action.setSelected(true);
        // When the button text equals the view-detail string, both action views get a trailing "
        // >"; any other text is shown unchanged.
        if (context.getResources().getString(R.string.view_detail).equals(adData.getButtonText())) {
            drawVideoViewHolder.btn_video_ad_action.setText(adData.getButtonText() + " >");
            drawVideoViewHolder.tv_video_ad_action.setText(adData.getButtonText() + " >");
        } else {
            drawVideoViewHolder.btn_video_ad_action.setText(adData.getButtonText());
            drawVideoViewHolder.tv_video_ad_action.setText(adData.getButtonText());
        }


        // The container and both action views are click views and the creative list is empty, so,
        // as in the feed layout, click reports come only from onAdCreativeClick.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(drawVideoViewHolder.layout_container_ad);
        List<View> creativeViews = new ArrayList<>();
        clickViews.add(drawVideoViewHolder.btn_video_ad_action);
        clickViews.add(drawVideoViewHolder.tv_video_ad_action);
        adData.registerViewForInteraction(drawVideoViewHolder.layout_container_ad, clickViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {

            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                AdEventReporter.reportClick(adInfo);
                //点击回调
                if (null != interactionListener) {
                    interactionListener.onAdClick(view, 0);
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                //曝光回调
                if (null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);
                UnionAdManagerImpl.getInstance().preloadDrawAdWf(adSlot);
            }
        });
        adData.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onProgressUpdate(long current, long duration) {
                if (null != videoListener) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                AdEventReporter.reportComplete(adInfo);
                if (null != videoListener) {
                    videoListener.onVideoAdComplete();
                }
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdContinuePlay();
                }
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (null != videoListener) {
                    videoListener.onVideoAdPaused();
                }
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoError(int errCode, int extraCode) {
                if (null != videoListener) {
                    videoListener.onVideoError(errCode, extraCode);
                }
                AdEventReporter.reportAdError(adInfo.getAdId(), "tt", 60009, errCode + ":" + extraCode);
            }

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                if (null != videoListener) {
                    videoListener.onVideoLoad();
                }
            }
        });
        if (adData.getInteractionType() == 4) {
            adData.setDownloadListener(new TTAppDownloadListener() {

                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onIdle() {

                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载开始");
                        AdEventReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(自渲染)下载完成");
                        AdEventReporter.reportDownloadFinished(adInfo);
                        if (adInfo != null) {
                            String filePath = adInfo.getFilePath();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(自渲染) " + filePath);
                            AdInstallHelper.install(filePath, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
        return convertView;
    }

    /**
     * KS ads carry their own view, so this only forwards the SDK callbacks: show and click are
     * reported, play start and resume drive the scene-1 countdown, and pause reports exposure and
     * stops the countdown.
     */
    private void bindKsDrawListener() {
        ksDrawAd.setAdInteractionListener(new KsDrawAd.AdInteractionListener() {
            @Override
            public void onAdShow() {
                if (null != interactionListener) {
                    interactionListener.onAdShow(null, 0);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);
                UnionAdManagerImpl.getInstance().preloadDrawAdWf(adSlot);
            }

            @Override
            public void onAdClicked() {
                if (null != interactionListener) {
                    interactionListener.onAdClick(null, 0);
                }
                AdEventReporter.reportClick(adInfo);
            }

            @Override
            public void onVideoPlayStart() {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdStartPlay();
                }
                BLogger.d("UAD_LOG", "onVideoPlayStart");
                if (scene == 1 && adInfo != null && adInfo.getDurationMs() > 0) {
                    if (null != videoCountDownTimer) {
                        videoCountDownTimer.cancel();
                        videoCountDownTimer = null;
                    }
                    remainingTime = adInfo.getDurationMs();
                    videoCountDownTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            try {
                                remainingTime = millisUntilFinished;
                                if (millisUntilFinished < 0) {
                                    ksViewHolder.ad_video_time.setText("0s");
                                } else {
                                    ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                }
                            } catch (Exception e) {
                            }
                            BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    videoCountDownTimer.start();
                }
            }

            @Override
            public void onVideoPlayError() {
                if (null != videoListener) {
                    // The KS error callback carries no codes, so the fixed value 403 is passed to
                    // the listener and reported as "403:403".
                    videoListener.onVideoError(403, 403);
                }
                AdEventReporter.reportAdError(adInfo.getAdId(), "ks", 60009, 403 + ":" + 403);
            }

            @Override
            public void onVideoPlayResume() {
                BLogger.d("UAD_LOG", "onVideoPlayResume");
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdContinuePlay();
                }
                // A resume restarts the countdown from remainingTime only in scene 1 and only if
                // time is left. It needs no duration check, since a positive remainingTime can
                // only come from a countdown that has already run.
                if (scene == 1 && adInfo != null && remainingTime > 0) {
                    if (null != videoCountDownTimer) {
                        videoCountDownTimer.cancel();
                        videoCountDownTimer = null;
                    }
                    videoCountDownTimer = new CountDownTimer(remainingTime, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            try {
                                remainingTime = millisUntilFinished;
                                if (millisUntilFinished < 0) {
                                    ksViewHolder.ad_video_time.setText("0s");
                                } else {
                                    ksViewHolder.ad_video_time.setText((millisUntilFinished / 1000) + "s");
                                }
                            } catch (Exception e) {
                            }
                            BLogger.d("UAD_LOG", "downTime=" + millisUntilFinished);
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    videoCountDownTimer.start();
                }
            }

            @Override
            public void onVideoPlayEnd() {
                AdEventReporter.reportComplete(adInfo);
                if (null != videoListener) {
                    videoListener.onVideoAdComplete();
                }
            }

            @Override
            public void onVideoPlayPause() {
                BLogger.d("UAD_LOG", "onVideoPlayPause");
                AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (null != videoListener) {
                    videoListener.onVideoAdPaused();
                }
                if (null != videoCountDownTimer) {
                    videoCountDownTimer.cancel();
                }
            }
        });
    }

    /**
     * Resets the detail layout before each run: the action button and card are hidden, the card is
     * parked 1000 px to the left, and the detail block returns to 0. It then plays the inflated
     * animator on the detail block and slides the card in once the animator ends. It needs
     * drawVideoViewHolder to be built first.
     */
    private void showDetailCardAnimation() {
        if (null != detailAnimator) {
            detailAnimator.cancel();
            detailAnimator = null;
        }
        drawVideoViewHolder.btn_video_ad_action.setVisibility(View.GONE);
        drawVideoViewHolder.rl_ad_detail_card.setVisibility(View.GONE);

        drawVideoViewHolder.rl_ad_detail_card.setTranslationX(-1000);
        drawVideoViewHolder.rl_ad_detail_card.clearAnimation();

        drawVideoViewHolder.ll_ad_detail.setTranslationX(0);
        drawVideoViewHolder.ll_ad_detail.clearAnimation();

        drawVideoViewHolder.btn_video_ad_action.setSelected(false);

        // The animator is inflated afresh on each call, because the previous instance was
        // cancelled and dropped above.
        detailAnimator = AnimatorInflater.loadAnimator(AdTool.getAdTool().getContext(), R.animator.draw_video_detail_anim);
        detailAnimator.setTarget(drawVideoViewHolder.ll_ad_detail);
        detailAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // While the animation runs, the action button appears 3 s after it starts and
                // switches to its selected look 2 s after that (5 s in total). These posts are not
                // cancelled if the animator is cancelled; once release() has cleared the holder they
                // do nothing.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != drawVideoViewHolder) {
                            drawVideoViewHolder.btn_video_ad_action.setVisibility(View.VISIBLE);
                        }
                    }
                }, 3000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (null != drawVideoViewHolder) {
                            drawVideoViewHolder.btn_video_ad_action.setSelected(true);
                        }
                    }
                }, 5000);
            }

            // The card is made visible only here, at the end of the animation, and it slides from
            // -1000 to 0 over 300 ms.
            @Override
            public void onAnimationEnd(Animator animation) {
                drawVideoViewHolder.rl_ad_detail_card.setVisibility(View.VISIBLE);
                drawVideoViewHolder.rl_ad_detail_card.animate().translationX(0).setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        detailAnimator.start();
    }

    /**
     * Wires the express ad before ttExpressAd.render() is called, so that its render success and
     * render failure reach interactionListener. Unlike the feed paths, the view and type from the
     * SDK are passed through unchanged, and no countdown runs.
     */
    private void bindTtExpressListener() {
        ttExpressAd.setCanInterruptVideoPlay(true);
        ttExpressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (null != interactionListener) {
                    interactionListener.onAdClick(view, type);
                }
                AdEventReporter.reportClick(adInfo);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (null != interactionListener) {
                    interactionListener.onAdShow(view, type);
                }
                AdEventReporter.reportShow(adInfo);
                AdEventReporter.reportImpress(adInfo);
                UnionAdManagerImpl.getInstance().preloadDrawAdWf(adSlot);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                if (null != interactionListener) {
                    interactionListener.onRenderFail(view, msg, code);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (null != interactionListener) {
                    interactionListener.onRenderSuccess(view, width, height);
                }
            }
        });
        ttExpressAd.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
            @Override
            public void onVideoLoad() {
                if (null != videoListener) {
                    videoListener.onVideoLoad();
                }
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                if (null != videoListener) {
                    videoListener.onVideoError(errorCode, extraCode);
                }
                AdEventReporter.reportAdError(adInfo.getAdId(), "tt", 60009, errorCode + ":" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay() {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdStartPlay();
                }
            }

            @Override
            public void onVideoAdPaused() {
                AdEventReporter.reportExposure(adInfo, System.currentTimeMillis() - playStartTime);
                playStartTime = 0;
                if (null != videoListener) {
                    videoListener.onVideoAdPaused();
                }
            }

            @Override
            public void onVideoAdContinuePlay() {
                playStartTime = System.currentTimeMillis();
                if (null != videoListener) {
                    videoListener.onVideoAdContinuePlay();
                }
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (null != videoListener) {
                    videoListener.onProgressUpdate(current, duration);
                }
            }

            @Override
            public void onVideoAdComplete() {
                AdEventReporter.reportComplete(adInfo);
                if (null != videoListener) {
                    videoListener.onVideoAdComplete();
                }
            }

            @Override
            public void onClickRetry() {

            }
        });

        // Same once-only download start and finish reporting and install step as the feed
        // listeners, attached only for interaction type 4.
        if (ttExpressAd.getInteractionType() == 4) {
            ttExpressAd.setDownloadListener(new TTAppDownloadListener() {
                private boolean downloadStarted;
                private boolean downloadFinished;

                @Override
                public void onDownloadActive(long bytesReceived, long totalBytes, String fileName, String appName) {
                    if (!downloadStarted) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载开始");
                        AdEventReporter.reportDownloadStart(adInfo);
                        downloadStarted = true;
                    }
                }

                @Override
                public void onDownloadPaused(long bytesReceived, long totalBytes, String fileName, String appName) {

                }

                @Override
                public void onDownloadFailed(long bytesReceived, long totalBytes, String fileName, String appName) {
                    Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载出错");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!downloadFinished) {
                        Log.d("UAD_LOG", "头条Draw视频流广告(模版)下载完成");
                        AdEventReporter.reportDownloadFinished(adInfo);
                        if (adInfo != null) {
                            String filePath = adInfo.getFilePath();
                            Log.d("UAD_LOG", "准备安装头条Draw视频流广告(模版) " + filePath);
                            AdInstallHelper.install(filePath, adInfo);
                        }
                        downloadFinished = true;
                    }
                }

                @Override
                public void onIdle() {

                }

                @Override
                public void onInstalled(String fileName, String appName) {

                }
            });
        }
    }

    /**
     * Destroys only the GDT ad and the TT feed ad. release() sets ttFeedAd to null without
     * destroying it, so destroy() must run before release() for the feed ad to be destroyed.
     */
    @Override
    public void destroy() {
        if (gdtAd != null) {
            gdtAd.destroy();
        }
        if (ttFeedAd != null) {
            ttFeedAd.destroy();
        }
    }

    @Override
    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * Age in whole seconds, truncated. Example: 2500 ms after creation this returns "2".
     */
    @Override
    public String getCacheTime() {
        return (System.currentTimeMillis() - createTime) / 1000 + "";
    }

    @Override
    public String getCpm() {
        return adInfo != null ? adInfo.getCpm() : "0";
    }

    /**
     * Adx and express ads supply their own view, and KS builds one from the current activity on
     * each call. TT feed and GDT return the view stored by setInteractionListener, which is null
     * before that call.
     */
    @Override
    public View getDrawView() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getView();
        }
        if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            return drawView;
        }
        if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            return ttExpressAd.getExpressAdView();
        }
        if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            return ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity());
        }
        if ("gdt".equalsIgnoreCase(source) && gdtAd != null) {
            return drawView;
        }
        return null;
    }

    /**
     * getId, getTitle and getVideoDuration read the adx ad object for adx and adInfo for every
     * other source. They fall back to "" or 0 when neither applies.
     */
    @Override
    public String getId() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getId();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getId();
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getId();
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getId();
        } else {
            return "";
        }
    }

    @Override
    public int getProType() {
        return adInfo == null ? -1 : adInfo.getProType();
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public String getTitle() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getTitle();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getTitle();
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getTitle();
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getTitle();
        } else {
            return "";
        }
    }

    /**
     * adInfo stores milliseconds, and dividing by 1000.0 keeps the fraction, so 15500 becomes
     * 15.5.
     */
    @Override
    public double getVideoDuration() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            return adxDrawAd.getDuration();
        } else if ("tt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getDurationMs() / 1000.0;
        } else if ("ks".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getDurationMs() / 1000.0;
        } else if ("gdt".equalsIgnoreCase(source) && adInfo != null) {
            return adInfo.getDurationMs() / 1000.0;
        } else {
            return 0;
        }
    }

    @Override
    public String getWfSort() {
        return adInfo == null ? "" : adInfo.getWfSort();
    }

    /**
     * A positive cache timeout in adInfo overrides the default. Example: with a timeout of 0 and
     * creation 19 minutes ago the ad is still valid, while with a timeout of 600000 the same ad is
     * expired.
     */
    @Override
    public boolean isValid() {
        long outTime = 1200000L; // 20 minutes by default
        if (adInfo != null && adInfo.getCacheTimeout() > 0) {
            outTime = adInfo.getCacheTimeout();
        }
        return System.currentTimeMillis() - createTime < outTime;
    }

    /**
     * Clears listeners and views so that later SDK callbacks become no-ops, and stops this
     * instance's countdown.
     */
    @Override
    public void release() {
        // Adx and express ads are destroyed here, while the TT feed and KS objects are only
        // dropped. Clearing the holders and listeners turns any later SDK callback into a no-op or
        // a caught failure.
        if (adxDrawAd != null) {
            adxDrawAd.destroy();
            adxDrawAd = null;
        }
        if (ttFeedAd != null) {
            ttFeedAd = null;
        }
        if (ttExpressAd != null) {
            ttExpressAd.destroy();
        }
        if (ksDrawAd != null) {
            ksDrawAd = null;
        }
        if (drawVideoViewHolder != null) {
            drawVideoViewHolder = null;
        }
        if (gdtViewHolder != null) {
            gdtViewHolder = null;
        }
        if (drawView != null) {
            drawView = null;
        }
        if (null != detailAnimator) {
            // The listeners go first, so cancel() does not run onAnimationEnd on the cleared holder.
            detailAnimator.removeAllListeners();
            detailAnimator.cancel();
            detailAnimator = null;
        }
        if (null != videoCountDownTimer) {
            videoCountDownTimer.cancel();
            videoCountDownTimer = null;
        }
        interactionListener = null;
        videoListener = null;
        customItemClickListener = null;
    }

    /**
     * Call after setInteractionListener, since that call builds the views used here. Adx playback
     * is posted to the main looper, and TT feed ads outside scenes 1 to 3 run the detail-card
     * animation. All other cases do nothing.
     */
    @Override
    public void render() {
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adxDrawAd.startVideo();
                }
            });
        } else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            if (scene == 1 || scene == 2 || scene == 3) {
            } else {
                showDetailCardAnimation();
            }
        }
    }

    @Override
    public void resume() {
        if (gdtAd != null) {
            gdtAd.resume();
        }
    }

    @Override
    public void setAdInfo(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public void setCustomItemClickListener(CustomItemClickListener listener) {
        customItemClickListener = listener;
    }

    /**
     * Only the first listener is ever accepted, so the view building below runs at most once per
     * instance. For every source except adx and the express ad, render success is reported
     * synchronously from this call.
     */
    @Override
    public void setInteractionListener(final InteractionListener listener) {
        if (null != interactionListener) {
            return;
        }
        interactionListener = listener;
        if ("adx".equalsIgnoreCase(source) && adxDrawAd != null) {
            // For adx only render success is forwarded. The captured listener argument is used
            // directly, since it is the one just stored.
            adxDrawAd.setInteractionListener(new LiquidDrawVideoAd.InteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                }

                @Override
                public void onAdShow(View view, int type) {
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    listener.onRenderSuccess(view, width, height);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                }
            });
            // Rendering is triggered only after the listener is set, so the adx render callback
            // reaches it.
            adxDrawAd.render();
        } else if ("tt".equalsIgnoreCase(source) && ttFeedAd != null) {
            // Scenes 1 to 3 use the self-rendered feed layout. Scene 0 and any other value use the
            // detail-card layout, which render() then animates.
            switch (scene) {
                case 1:
                case 2:
                case 3:
                    drawView = createTtFeedView(ttFeedAd);
                    break;
                default:
                    drawView = createTtDrawView(ttFeedAd);
            }
            // Success is reported with a size of 0 by 0, because these views are laid out by the
            // caller.
            interactionListener.onRenderSuccess(drawView, 0, 0);
        } else if ("gdt".equalsIgnoreCase(source) && gdtAd != null) {
            drawView = createGdtView(gdtAd);
            interactionListener.onRenderSuccess(drawView, 0, 0);
        } else if ("tt".equalsIgnoreCase(source) && ttExpressAd != null) {
            bindTtExpressListener();
            ttExpressAd.render();
        } else if ("ks".equalsIgnoreCase(source) && ksDrawAd != null) {
            // KS reports success before its callbacks are bound, with the screen width in dp and
            // the height from UIUtils for the current activity.
            if (null != listener) {
                float width = UIUtils.getScreenWidthDp(UnionActivityUtils.getInstance().getCurrentActivity());
                float height = UIUtils.getHeight(UnionActivityUtils.getInstance().getCurrentActivity());
                listener.onRenderSuccess(ksDrawAd.getDrawView(UnionActivityUtils.getInstance().getCurrentActivity()), width, height);
            }
            bindKsDrawListener();
        }
    }

    @Override
    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * Returns the source recorded in adInfo, or null without one, whereas getSource returns the
     * constructor's tag.
     */
    @Override
    public String source() {
        return adInfo != null ? adInfo.getSource() : null;
    }
}
