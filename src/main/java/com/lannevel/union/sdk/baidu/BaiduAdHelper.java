/*
 * Adapts the Baidu mobile ads SDK to the union ad interfaces. It applies privacy permissions,
 * starts the SDK on a background thread, and then loads feed, full-screen video, interstitial,
 * reward video and splash ads. Each loaded SDK object is wrapped in a union impl whose AdInfo is
 * built from the slot. The SDK callbacks report events through AdEventReporter or
 * BuffEventReporter and forward them to the union listeners. On failure they either hand the
 * request on with loadNext on the GdtAdLoader or pass the error to the listener. Static state is
 * shared by every call: the init flag gates the two video loaders, dspCode and ecpmCode become
 * custom extras on reward video requests, and a weak map links clicked download ads to later
 * install reports.
 */
package com.lannevel.union.sdk.baidu;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.BDDialogParams;
import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.ExpressInterstitialAd;
import com.baidu.mobads.sdk.api.ExpressInterstitialListener;
import com.baidu.mobads.sdk.api.FullScreenVideoAd;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.baidu.mobads.sdk.api.RewardVideoAd;
import com.baidu.mobads.sdk.api.SplashAd;
import com.baidu.mobads.sdk.api.SplashInteractionListener;
import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.base.GlobalConfig;
import com.lannevel.adx.sdk.entity.BiddingReportData;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.hook.AdGate;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.impl.FeedAdImpl;
import com.lannevel.union.sdk.impl.FullScreenVideoAdImpl;
import com.lannevel.union.sdk.impl.InteractionAdImpl;
import com.lannevel.union.sdk.impl.RewardVideoAdImpl;
import com.lannevel.union.sdk.impl.SplashAdImpl;
import com.lannevel.union.sdk.cache.AdCacheHelper;
import com.lannevel.union.sdk.manager.BiddingCompareHelper;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;
import com.lannevel.union.sdk.report.AdEventReporter;
import com.lannevel.union.sdk.report.BuffEventReporter;
import com.lannevel.union.sdk.utils.UIUtils;
import com.lannevel.union.sdk.utils.UnionActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

public class BaiduAdHelper {
    /**
     * Set only on the init thread, after init() returns without throwing; volatile so that loaders
     * running on other threads see the change. initSdk returns early only once this is true, so
     * each call made before then starts its own init thread. Until it is set,
     * loadFullScreenVideoAd and loadRewardVideoAd refuse to load.
     */
    private static volatile boolean sdkInitialized = false;//判断初始化是否成功
    /**
     * Written by setDspCode from the AdInfo last passed to reportAdInfo. It is sent as custom
     * extra "A" on later reward video requests, but only while ecpmCode is also non-empty.
     */
    public static String dspCode = "";//穿山甲1，SSP2，广点通3，快手4，其他5
    /**
     * Written by setEcpmCode and sent as custom extra "B". Both codes start empty, so no custom
     * extras go out until reportAdInfo has run with a parsable price.
     */
    public static String ecpmCode = "";//上报的ecpm，单位为分
    /**
     * Maps a package name to the AdInfo of the download ad clicked for it. enqueueInstallListener
     * fills it and reportInstallEvent drains it. It is created lazily on the first enqueue, and a
     * later click for the same package replaces the earlier AdInfo. As a WeakHashMap, an entry can
     * vanish once its key string is no longer strongly reachable elsewhere.
     */
    private static WeakHashMap<String, AdInfo> installListeners;
    /**
     * Tells the Baidu ad that won a bidding round its bid price, then records the comparison. Both
     * objects must have the same union type (reward video, splash or interstitial); any other
     * pairing, including a null on either side, does nothing. The method returns without reporting
     * when the winner has no AdInfo. Any exception, such as a failed cast or a null SDK ad, is
     * reported as a third-party bidding error and is not thrown.
     */
    public static void sendWinNotification(long slotId, Object winObj, Object loseObj){
        try {
            if(winObj instanceof UnionRewardVideoAd && loseObj instanceof UnionRewardVideoAd){
                if(winObj != null && winObj instanceof UnionRewardVideoAd) {
                    // Returning here also skips the comparison report below.
                    if(((UnionRewardVideoAd)winObj).getAdInfo() == null) return;
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendWinNotification setBidEcpm=" + ((UnionRewardVideoAd)winObj).getAdInfo().getBidEcpm(), true);
                    ((RewardVideoAdImpl) winObj).getBdRewardVideoAd().biddingSuccess(((UnionRewardVideoAd)winObj).getAdInfo().getBidPrice());
                }
                // Runs after the SDK call, so a throw from biddingSuccess sends the error report
                // instead of this one.
                AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionRewardVideoAd)winObj).getAdInfo(), loseObj, "third_bidding_win");
            }else if(winObj instanceof UnionSplashAd && loseObj instanceof UnionSplashAd){
                if(winObj != null && winObj instanceof UnionSplashAd) {
                    if(((UnionSplashAd)winObj).getAdInfo() == null) return;
                    BLogger.d("UAD_BIDDING_LOG", "SSP开屏" + "  sendWinNotification setBidEcpm=" + ((UnionSplashAd)winObj).getAdInfo().getBidEcpm(), true);
                    ((UnionSplashAd) winObj).getBdSplashAd().biddingSuccess(((UnionSplashAd)winObj).getAdInfo().getBidPrice());
                }
                AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionSplashAd)winObj).getAdInfo(), loseObj, "third_bidding_win");
            }else if(winObj instanceof UnionInteractionAd && loseObj instanceof UnionInteractionAd){
                if(winObj != null && winObj instanceof UnionInteractionAd) {
                    if(((UnionInteractionAd)winObj).getAdInfo() == null) return;
                    BLogger.d("UAD_BIDDING_LOG", "SSP插屏" + "  sendWinNotification setBidEcpm=" + ((UnionInteractionAd)winObj).getAdInfo().getBidEcpm(), true);
                    ((UnionInteractionAd) winObj).getBdExpressInterstitialAd().biddingSuccess(((UnionInteractionAd)winObj).getAdInfo().getBidPrice());
                }
                AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionInteractionAd)winObj).getAdInfo(), loseObj, "third_bidding_win");
            }
        }catch (Exception e){
            AdEventReporter.reportThirdBiddingError("ssp", slotId, "third_bidding_win", e.getLocalizedMessage());
        }
    }

    /**
     * Tells the losing Baidu ad that it lost. Branch choice uses OR, so one side of the matching
     * type is enough to enter a branch. Each branch then casts both sides, and a failed cast or a
     * null lands in the catch, which logs and reports the error. In the reward branch a winner
     * with AdInfo sends code 203 with price extras. No winner object at all sends code 201 with
     * none.
     */
    public static void sendLossNotification(long slotId, Object winObj, Object loseObj, int lossReason){
        try {
            if(winObj instanceof UnionRewardVideoAd || loseObj instanceof UnionRewardVideoAd) {
                // A winner carrying AdInfo means its price is known. That price, possibly lowered
                // by the comparison below, goes to the loser.
                if(winObj != null && ((UnionRewardVideoAd)winObj).getAdInfo() != null) {
                    // A winner price of exactly "1" is replaced by the slot's lowest cpm times
                    // 100. For example, a lowest cpm of 2 gives "200". Any other price string is
                    // used as it is.
                    int slotCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd)winObj).getAdInfo().getSlotId());
                    String winRealPrice = "1".equals(((UnionRewardVideoAd)winObj).getAdInfo().getPrice()) ? ""+ slotCpm*100 : ((UnionRewardVideoAd)winObj).getAdInfo().getPrice();
                    // Multiplies by 100 again: price "3.5" gives 350.0, and the "1" case with
                    // lowest cpm 2 gives 20000.0. A non-numeric price throws into the catch, and
                    // nothing is sent to the loser.
                    double reportPrice = Double.parseDouble(winRealPrice) * 100;
                    //上报竞价失败的第三方标识
                    String source = ((UnionRewardVideoAd)winObj).getAdInfo().getSource();
                    // The adn value is taken from the winner's source. Any source other than the
                    // four named, including null, gives "10".
                    String adn = "10";
                    if("tt".equals(source)){
                        adn = "1";
                    }else if("gdt".equals(source)){
                        adn = "2";
                    }else if("ks".equals(source)){
                        adn = "3";
                    }else if("ssp".equals(source)){
                        adn = "9";
                    }else {
                        adn = "10";
                    }
                    HashMap<String,Object> extra = new HashMap<>();
                    // Compares winner and loser through BiddingCompareHelper. The compared figure
                    // replaces reportPrice only when it comes with a non-empty source and is lower
                    // after the same times-100 scaling.
                    BiddingReportData biddingReportData = BiddingCompareHelper.compareBidding("gdt", (UnionRewardVideoAd)winObj, (UnionRewardVideoAd)loseObj);
                    //比价结果更低时，按比价结果修改上报金额
                    if(!TextUtils.isEmpty(biddingReportData.getSource()) && (biddingReportData.getReportCpm() * 100) < reportPrice){
                        // For example, reportPrice 350 and a compared cpm of 2.0 give 200. The
                        // loser's AdInfo then takes price "2.0" and the compared source, so later
                        // reports on the loser see those values.
                        reportPrice = biddingReportData.getReportCpm() * 100;
                        ((UnionRewardVideoAd) loseObj).getAdInfo().setPrice(""+reportPrice/100);
                        ((UnionRewardVideoAd) loseObj).getAdInfo().setSource(biddingReportData.getSource());
                    }
                    // The int cast truncates, so a reportPrice of 349.99 is sent as 349.
                    extra.put("ecpm", (int)reportPrice);//单位为分
                    extra.put("adn", Integer.valueOf(adn));//adn=1:穿山甲；adn=2:广点通；adn=3:快手；adn=9:ssp；adn=10:其他
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification reportPrice=" + reportPrice + " adn=" + adn, true);
                    ((RewardVideoAdImpl) loseObj).getBdRewardVideoAd().biddingFail("203", extra);
                    // Reported with the winner's AdInfo after the SDK call, so an SDK throw
                    // reports an error instead.
                    AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionRewardVideoAd)winObj).getAdInfo(), loseObj, "third_bidding_loss");
                }else {
                    // Without winner AdInfo, the method goes on only when there is no winner
                    // object at all and a loser exists. A winner that lacks AdInfo returns here
                    // with no SDK call and no report.
                    if(winObj != null || loseObj == null) return;
                    //告诉第三方竞败
                    BLogger.d("UAD_BIDDING_LOG", "SSP sendLossNotification avgCpm=" + AdTool.getAdTool().getAdxManager().getAvgCpm(slotId) + " win_bidder=onLine", true);
                    ((RewardVideoAdImpl) loseObj).getBdRewardVideoAd().biddingFail("201");
                    // There is no winner, so the comparison is reported with a null AdInfo.
                    AdEventReporter.reportBiddingCompare("ssp", slotId, null, loseObj, "third_bidding_loss");
                }
            }else if(winObj instanceof UnionSplashAd || loseObj instanceof UnionSplashAd) {
                // Splash losses parse the winner price only for the log line; the SDK gets code
                // 203 with no extras. A null winner, or a winner without AdInfo, throws here
                // before biddingFail, and the catch reports the error.
                double reportPrice = Double.parseDouble(((UnionSplashAd)winObj).getAdInfo().getPrice()) * 100;
                BLogger.d("UAD_BIDDING_LOG", "SSP开屏" + " sendLossNotification reportPrice=" + reportPrice, true);
                ((UnionSplashAd) loseObj).getBdSplashAd().biddingFail("203");
                AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionSplashAd)winObj).getAdInfo(), loseObj, "third_bidding_loss");
            }else if(winObj instanceof UnionInteractionAd || loseObj instanceof UnionInteractionAd) {
                // Same handling as the splash branch, for interstitials.
                double reportPrice = Double.parseDouble(((UnionInteractionAd)winObj).getAdInfo().getPrice()) * 100;
                BLogger.d("UAD_BIDDING_LOG", "SSP插屏" + " sendLossNotification reportPrice=" + reportPrice, true);
                ((UnionInteractionAd) loseObj).getBdExpressInterstitialAd().biddingFail("203");
                AdEventReporter.reportBiddingCompare("ssp", slotId, ((UnionInteractionAd)winObj).getAdInfo(), loseObj, "third_bidding_loss");
            }
        }catch (Exception e){
            // Every failure in this method ends here: casts, nulls, price parsing and SDK calls.
            // It is logged and reported, never rethrown.
            BLogger.e("UAD_BIDDING_LOG", "sendLossNotification error=" + e.getMessage());
            AdEventReporter.reportThirdBiddingError("ssp",slotId, "third_bidding_loss", e.getLocalizedMessage());
        }
    }

    /**
     * On every call with a non-empty appId this applies the SDK permission settings, even after
     * initialization has already succeeded. Then, only if not yet initialized, it starts the SDK
     * init on a separate thread and returns before that init finishes.
     */
    public static void initSdk(final Context context, final String appId,  final boolean blocking) {
        try{
            if(!TextUtils.isEmpty(appId)) {
                // When the adx manager reports permissions forbidden, device id, location, app
                // list and device info access are all turned off. Storage is turned on in either
                // case. Any exception from this setup is swallowed, so the init below still
                // proceeds.
                boolean isForbid =AdTool.getAdTool().getAdxManager().isForbidPerm();
                MobadsPermissionSettings.setPermissionStorage(true);
                // 是否允许读取设备标识
                MobadsPermissionSettings.setPermissionReadDeviceID(!isForbid);
                // 是否允许使用GPS
                MobadsPermissionSettings.setPermissionLocation(!isForbid);
                // 是否允许获取应用列表
                MobadsPermissionSettings.setPermissionAppList(!isForbid);
                // 是否允许获取设备信息
                MobadsPermissionSettings.setPermissionDeviceInfo(!isForbid);
                Log.i("UAD", "SSP isForbid:"+isForbid);
            }
        }catch (Exception e){

        }
        // Returns when already initialized or when appId is empty. An empty appId has also skipped
        // the permission setup above.
        if(sdkInitialized || TextUtils.isEmpty(appId)) return;
        Log.i("UAD", "SSP initSdk:"+Thread.currentThread().getName());
        // The init runs on a thread named baiduInitThread so the caller does not wait. A video
        // load made right after initSdk returns can therefore be refused because sdkInitialized is
        // still false.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The app name comes from GlobalConfig and the download dialog parameters are
                    // fixed. If init() returns, the flag is set and result 1 is reported. Any
                    // exception reports 0 with its message, or an empty string when the message is
                    // null.
                    new BDAdConfig.Builder().setAppName(GlobalConfig.getAppName(context)).setAppsid(appId).setDialogParams(new BDDialogParams.Builder().setDlDialogType(1)
                            .setDlDialogAnimStyle(0).build()).build(context).init();
                    sdkInitialized = true;
                    AdEventReporter.reportInit("ssp", 1, "");
                    BLogger.d("UAD_LOG", "百度SDK初始化成功", true);
                    Log.i("UAD", "SSP endInit:"+Thread.currentThread().getName());
                }catch (Exception e){
                    AdEventReporter.reportInit("ssp", 0, (e.getMessage() != null ? e.getMessage() : ""));
                    BLogger.e("UAD_LOG", "百度SDK初始化失败", true);
                    e.printStackTrace();
                }
            }
        },"baiduInitThread").start();
    }

    /**
     * Shows only when the SDK reports the ad ready. A null ad is reported as not shown, while a
     * non-null ad that is not ready is neither shown nor reported.
     */
    public static void showExpressInterstitial(ExpressInterstitialAd interstitialAd, AdInfo adInfo, Activity activity) {
        if (interstitialAd != null) {
            if (interstitialAd.isReady()) {
                BLogger.e("UAD_LOG", "unifiedInterstitialAD.isValid()", true);
                interstitialAd.show(activity);
            }
        }else {
            AdEventReporter.reportNoShow(adInfo, "ssp");
        }
    }

    /**
     * A null ad is silently ignored and nothing is reported.
     */
    public static void showFullScreenVideo(FullScreenVideoAd fullScreenVideoAd) {
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.show();
        }
    }

    /**
     * Before each show, the skip dialog is turned off and the reward countdown is turned on.
     */
    public static void showRewardVideo(RewardVideoAd s2sRewardVideoAd) {
        if (s2sRewardVideoAd != null) {
            s2sRewardVideoAd.setShowDialogOnSkip(false);
            s2sRewardVideoAd.setUseRewardCountdown(true);
            s2sRewardVideoAd.show();
        }
    }

    /**
     * Loads native feed ads through BaiduNativeManager and wraps each NativeResponse in a
     * FeedAdImpl, delivering them together in one onLoad call. Unlike the video loaders, it does
     * not check sdkInitialized, and it never uses BuffEventReporter; isBuff only suppresses slot
     * error reports.
     */
    public static void loadFeedAd2(final UnionAdSlot slot, final UnionFeedAd.UnionFeedAdListener listener, final GdtAdLoader loader, final String dsp, final boolean isBuff){
        if(slot == null){
            if(listener != null)listener.onError(60001, "请求SSP信息流广告错误");
            // The slot is always null on this path, so the reported slot id is 0.
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", 60001, "");
            Log.e("UAD_LOG","请求SSP信息流广告错误" + " " + 60001);
            return;
        }
        AdEventReporter.reportSlot(slot,"ssp");
        // The manager gets the application context from AdUnionTool, not the current activity.
        BaiduNativeManager baiduNativeManager = new BaiduNativeManager(AdUnionTool.getAdTool().getContext(), slot.getUnitId());
        baiduNativeManager.loadFeedAd(
                new RequestParameters.Builder().downloadAppConfirmPolicy(
                        1
                ).build(),
                 new BaiduNativeManager.FeedAdListener() {

                    @Override
                    public void onNativeFail(int reason, String reasonMessage) {
                        // When a loader exists and hasNextLoader() returns false, the request is
                        // handed on with loadNext("ssp") and the listener is not told. Otherwise
                        // the listener gets the SDK error. Every failure callback in this file
                        // uses this same rule.
                        if(loader != null && !loader.hasNextLoader()){
                            loader.loadNext("ssp");
                        }else{
                            if(listener != null)listener.onError(reason, reasonMessage);
                        }
                        // Buff loads skip the slot error report, but the fallback or listener
                        // error above still happens.
                        if(!isBuff){
                            AdEventReporter.reportSlotError(slot, "ssp", 60007, (reason + ":" + reasonMessage));
                        }
                        BLogger.e("UAD_LOG","请求SSP信息流模版广告失败" + " " + reason + " : " + reasonMessage);
                    }

                    @Override
                    public void onNativeLoad(List<NativeResponse> list) {
                        // A null or empty list counts as a failure. It is reported as 60008
                        // through AdEventReporter even for buff loads, and the method returns
                        // before any wrapping.
                        if(list == null || list.size() == 0) {
                            if(loader != null && !loader.hasNextLoader()){
                                loader.loadNext("ssp");
                            }else{
                                if(listener != null)listener.onError(-1,"请求SSP信息流模版广告无返回数据");
                            }
                            AdEventReporter.reportAdError(slot.getSlotId(),"ssp", 60008,"");
                            BLogger.e("UAD_LOG","请求SSP信息流模版广告无返回数据");
                            return;
                        }
                        // Builds one AdInfo per response, each copying the slot's template, size,
                        // cpm and waterfall fields.
                        List<UnionFeedAd> ads = new ArrayList<>();
                        for (int i = 0; i < list.size(); i++) {
                            AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), list.get(i));
                            adInfo.setDspCode(dsp);
                            adInfo.setAppInfo(slot.getAppInfo());
                            adInfo.setWebInfo(slot.getWebInfo());
                            adInfo.setTemplate(slot.getTemplate());
                            adInfo.setExpressWidth(slot.getExpressViewWidth());
                            adInfo.setExpressHeight(slot.getExpressViewHeight());
                            adInfo.setCpm(slot.getCpm());
                            adInfo.setWfSwitch(slot.getWf_switch());
                            adInfo.setWfSort(slot.getWf_sort());
                            adInfo.setValidTime(slot.getValid_time());
                            FeedAdImpl unionFeedAd = new FeedAdImpl(list.get(i), adInfo, isBuff, slot);
                            // Every ad gets a fill report, but ads are collected only when a
                            // listener exists.
                            if(listener != null)ads.add(unionFeedAd);
                            AdEventReporter.reportFill(adInfo);
                            BLogger.d("UAD_LOG","请求SSP信息流模版广告成功" + " " + unionFeedAd.toString());
                        }
                        if(listener != null)listener.onLoad(ads);
                    }
                    // The download and landing-page callbacks below are deliberately empty for
                    // feed ads.
                    @Override
                    public void onVideoDownloadSuccess() {
                    }

                    @Override
                    public void onLpClosed() {
                    }

                    @Override
                    public void onVideoDownloadFailed() {
                    }

                    // Handled exactly like onNativeFail, including the buff check on the slot
                    // error report.
                    @Override
                    public void onNoAd(int reason, String reasonMessage) {
                        if(loader != null && !loader.hasNextLoader()){
                            loader.loadNext("ssp");
                        }else{
                            if(listener != null)listener.onError(reason, reasonMessage);
                        }
                        if(!isBuff){
                            AdEventReporter.reportSlotError(slot, "ssp", 60007, (reason + ":" + reasonMessage));
                        }
                        BLogger.e("UAD_LOG","请求SSP信息流模版广告失败" + " " + reason + " : " + reasonMessage);
                    }
                });
    }

    /**
     * Requests one full-screen video. A null slot or an uninitialized SDK fails at once. The
     * listener always gets 60006, while the report uses 60001 when the SDK is initialized (meaning
     * the slot was null) and 60006 otherwise, and goes to BuffEventReporter for buff loads.
     */
    public static void loadFullScreenVideoAd(final UnionAdSlot slot, final UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener, final GdtAdLoader loader, final String dsp, boolean isBuff){

        if(slot == null || !sdkInitialized){
            if(listener != null)listener.onError(60006, "请求ssp全屏视频广告错误");
            if(isBuff){
                BuffEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", sdkInitialized ? 60001 : 60006, "");
            }else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", sdkInitialized ? 60001 : 60006, "");
            }
            BLogger.e("UAD_LOG","请求ssp全屏视频广告错误60006" + " isBuff:" + isBuff, true);
            return;
        }
        // Requests a single ad for this slot.
        slot.setAdCount(1);
        BLogger.d("UAD_LOG","请求ssp全屏视频广告 unitId = "+ slot.getUnitId() + " isBuff:" + isBuff);
        AdEventReporter.reportRealSlot(slot,"ssp");
        // The wrapper is created before the SDK ad so the callbacks below can reach it. Its AdInfo
        // is set only in onAdLoaded.
        final FullScreenVideoAdImpl videoAd = new FullScreenVideoAdImpl(null, "ssp");
        // The SDK ad is built with the current activity from UnionActivityUtils.
        FullScreenVideoAd ad = new FullScreenVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(), new FullScreenVideoAd.FullScreenVideoAdListener() {
            // Time in ms of onAdShow. onAdClose reports the time elapsed since then as the
            // exposure duration.
            private long showTime = 0;
            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }

            @Override
            public void playCompletion() {
                // Reports completion before forwarding it to the interaction listener.
                AdEventReporter.reportComplete(videoAd.getAdInfo());
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onAdShow() {
                // Records the impression and start time, forwards the show, then passes the ad's
                // package name to AdGate when AdInfo exists.
                AdEventReporter.reportImpress(videoAd.getAdInfo());
                showTime = System.currentTimeMillis();
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onAdShow();
                }
                if(videoAd.getAdInfo() != null){
                    AdGate.initAdConfig(videoAd.getAdInfo().getPackageName());
                }
            }

            @Override
            public void onAdClick() {
                // This listener has no clicked flag, so every click reports a download start again
                // and re-queues the package for install reporting. Any exception, such as a null
                // AdInfo, ends the handler quietly.
                try{
                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(videoAd.getAdInfo());

                    if(videoAd.getAdInfo().isAppDownload()){
                        BaiduAdHelper.enqueueInstallListener(videoAd.getAdInfo().getPackageName(), videoAd.getAdInfo());
                        AdEventReporter.reportDownloadStart(videoAd.getAdInfo());
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onAdClose(float v) {
                // Reports close and exposure duration, forwards close, and then preloads the next
                // video. Any exception, such as a null AdInfo, ends the handler quietly and skips
                // the preload.
                try {
                    AdEventReporter.reportClose(videoAd.getAdInfo());
                    AdEventReporter.reportExposure(videoAd.getAdInfo(), System.currentTimeMillis() - showTime);
                    if (videoAd.getAdInteractionListener() != null) {
                        videoAd.getAdInteractionListener().onAdClose();
                    }
                    List<Long> slotIdList = new ArrayList<>();
                    long biddingSlot = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                    long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                    // Picks the slot to preload: the ad's own slot, unless it equals the bidding,
                    // highest or other slot id from the adx manager. In that case the backup slot
                    // is used when it is positive, else the own slot. For example, own 101
                    // matching the bidding slot with backup 205 gives 205, and with backup 0 gives
                    // 101.
                    slotIdList.add(biddingSlot != videoAd.getAdInfo().getSlotId() && highestSlotId != videoAd.getAdInfo().getSlotId() && otherSlotId != videoAd.getAdInfo().getSlotId() ? videoAd.getAdInfo().getSlotId() : videoAd.getAdInfo().getBackupSlotId() > 0 ? videoAd.getAdInfo().getBackupSlotId() : videoAd.getAdInfo().getSlotId());
                    //广告关闭后预加载下一条广告
                    UnionAdManagerImpl.getInstance().preLoadWfVideoAd(0L, slotIdList, true);
                }catch (Exception e){

                }

            }

            @Override
            public void onAdFailed(String message) {
                // Buff loads report the slot error through BuffEventReporter, others through
                // AdEventReporter. The fallback or listener rule follows.
                if(isBuff){
                    BuffEventReporter.reportSlotError(slot, "ssp", 60007, message);
                }else {
                    AdEventReporter.reportSlotError(slot, "ssp", 60007, message);
                }
                if(loader != null && !loader.hasNextLoader()){
                    loader.loadNext("ssp");
                }else{
                    if(listener != null)
                        listener.onError(-1, message);
                }
                Log.e("UAD_LOG", "请求百度激励视频广告失败 " + message);
            }

            @Override
            public void onAdLoaded() {
                // Builds the AdInfo from the SDK ad and the slot's fields. The fetch cost is set
                // to now minus the slot start time for the fill report and reset to 0 right after
                // it.
                AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), videoAd.getBdFullScreenVideoAd());
                adInfo.setDspCode(dsp);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setCpm(slot.getCpm());
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setFetchCost(System.currentTimeMillis() - slot.getStartFetchTime());
                adInfo.setReqCount(slot.getReq_count());
                adInfo.setRtyCount(slot.getRty_cn());
                adInfo.setForceFlag(slot.isIs_force());
                // AdInfo is attached before any report or listener call, so every later callback
                // can read it through the wrapper.
                videoAd.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.setFetchCost(0L);
                // The show report is sent only for non-buff loads.
                if(!isBuff){
                    AdEventReporter.reportShow(adInfo);
                }
                if(listener != null)
                    listener.onLoad(videoAd);

                BLogger.d("UAD_LOG", "请求SSP全屏视频广告成功", !isBuff);
                // markLoaded is called after listener.onLoad and only on success.
                if(loader != null){
                    loader.markLoaded();
                }
            }

            @Override
            public void onAdSkip(float v) {
                // Reports the skip, then forwards it.
                AdEventReporter.reportSkip(videoAd.getAdInfo());
                if (videoAd.getAdInteractionListener() != null) {
                    videoAd.getAdInteractionListener().onSkippedVideo();
                }
            }
        },false);
        // The SDK ad is stored in the wrapper before load(), so onAdLoaded can read it through
        // getBdFullScreenVideoAd.
        videoAd.setBdFullScreenVideoAd(ad);
        ad.load();
    }

    /**
     * Loads an express interstitial. A null slot fails at once with 60001; there is no
     * sdkInitialized check. Success is signaled by onAdCacheSuccess, not onADLoaded, which only
     * logs. The single ad is delivered as a one-element list.
     */
    public static void loadInteractionAd(final UnionAdSlot slot, final UnionInteractionAd.UnionInteractionAdListener listener, final GdtAdLoader loader, final String dsp, final boolean isBuff){
        if(slot == null){
            if(listener != null)listener.onError(60001, "请求SSP插屏1.0广告错误");
            if(isBuff){
                // The slot is always null here, so the reported slot id is 0.
                BuffEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", 60001,"");
            }else {
                AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", 60001,"");
            }
            BLogger.e("UAD_LOG","请求SSP插屏1.0广告错误" + " " + 60001);
            return;
        }
        AdEventReporter.reportSlot(slot,"ssp");
        final InteractionAdImpl unionAd = new InteractionAdImpl(null, "ssp");
        ExpressInterstitialListener interstitialAdListener = new ExpressInterstitialListener() {
            // showTime is set at exposure and used for the exposure duration at close. The clicked
            // flag limits the download-start report and install queueing to the first click on
            // this ad.
            private long showTime = 0;
            private boolean clicked = false;
            @Override
            public void onADExposed() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onADExposed", true);
                // Takes the start time before forwarding the show and reporting the impression.
                showTime = System.currentTimeMillis();
                //广告曝光
                if(unionAd.getInteractionListener() != null)unionAd.getInteractionListener().onAdShow(null);
                AdEventReporter.reportImpress(unionAd.getAdInfo());
            }

            @Override
            public void onADExposureFailed() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onADExposureFailed", true);
                //广告曝光失败
            }

            @Override
            public void onADLoaded() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onADLoaded", true);
            }

            @Override
            public void onAdCacheFailed() {
                // Sends a render failure to the interaction listener with a null view, an empty
                // message and 0, before the load failure path runs.
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onAdCacheFailed", true);
                //广告缓存失败
                if(unionAd.getInteractionListener() != null)unionAd.getInteractionListener().onRenderFail(null, "", 0);
                // The ad is never delivered, so the load fails as on no ad.
                onAdFailed(60007, "onAdCacheFailed");
            }

            @Override
            public void onAdClick() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onAdClick", true);
                // 广告点击
                if(unionAd.getInteractionListener() != null)unionAd.getInteractionListener().onAdClick(null);
                AdEventReporter.reportClick(unionAd.getAdInfo());
                // Only the first click of a download ad reports a download start and queues its
                // package; later clicks still report a click.
                if(unionAd.getAdInfo() != null && unionAd.getAdInfo().isAppDownload() && !clicked){
                    AdEventReporter.reportDownloadStart(unionAd.getAdInfo());
                    enqueueInstallListener(unionAd.getAdInfo().getPackageName(), unionAd.getAdInfo());
                    clicked = true;
                }
            }

            @Override
            public void onAdClose() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onAdClose", true);
                // Forwards close first, then reports exposure and close, then preloads the
                // interstitial waterfall for the same slot. Exceptions are swallowed.
                try{
                    if(unionAd.getInteractionListener() != null)unionAd.getInteractionListener().onAdClose();
                    AdEventReporter.reportExposure(unionAd.getAdInfo(), System.currentTimeMillis() - showTime);
                    AdEventReporter.reportClose(unionAd.getAdInfo());
                    //广告关闭后预加载下一条广告
                    UnionAdManagerImpl.getInstance().preloadInteractionAdWf(slot);
                }catch (Exception e){

                }
            }

            @Override
            public void onAdFailed(int code, String msg) {
                // onAdFailed and onNoAd handle a failure the same way: the slot error goes to the
                // buff or normal reporter, then the fallback or listener rule is applied.
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onAdFailed message="+msg, true);
                try{
                    // The slot is non-null here, since load() runs only after the null check at
                    // the top.
                    BLogger.e("UAD_LOG","请求ssp插屏广告失败onAdFailed "+ code +" : "+msg + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    if(isBuff){
                        BuffEventReporter.reportSlotError(slot, "ssp", 60007, (code + ":" + msg));
                    }else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, (code + ":" + msg));
                    }

                    if(loader != null && !loader.hasNextLoader()){
                        loader.loadNext("ssp");
                    }else{
                        if(listener != null)
                            listener.onError(code, msg);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onAdCacheSuccess() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onAdCacheSuccess", true);
                //广告缓存成功
                AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), unionAd.getBdExpressInterstitialAd());
                adInfo.setDspCode(dsp);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                adInfo.setScreenType(slot.getScreenType());
                adInfo.setTemplate(slot.getTemplate());
                adInfo.setExpressWidth(slot.getExpressViewWidth());
                adInfo.setExpressHeight(slot.getExpressViewHeight());
                try {
                    // When the slot's wf_switch is "2", the ad's own ECPM level string is used. It
                    // is parsed as an int for the int field and divided by 100 with two decimals
                    // for cpm, so "1234" gives "12.34". A comma from the locale's decimal format
                    // is replaced by a dot. A non-integer level such as "12.5" makes parseInt
                    // throw, and the catch falls back to the slot cpm.
                    if("2".equals(slot.getWf_switch())){
                        adInfo.setEcpmLevelInt(Integer.parseInt(unionAd.getBdExpressInterstitialAd().getECPMLevel()));
                        adInfo.setCpm(String.format("%.2f",Float.parseFloat(unionAd.getBdExpressInterstitialAd().getECPMLevel())/100.00f).replace(",","."));
                        adInfo.setEcpmLevel(unionAd.getBdExpressInterstitialAd().getECPMLevel());
                    }else {
                        adInfo.setCpm(slot.getCpm());
                    }
                }catch (Exception e){
                    adInfo.setCpm(slot.getCpm());
                }
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setRtyCount(slot.getRty_cn());
                // Fetch cost is set for the fill report only and is reset to 0 right after it.
                adInfo.setFetchCost(System.currentTimeMillis() - slot.getStartFetchTime());
                unionAd.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                adInfo.setFetchCost(0L);
                // The show report is sent only for non-buff loads; this loader never calls
                // markLoaded.
                if(!isBuff){
                    AdEventReporter.reportShow(adInfo);
                }
                if(listener != null){
                    List<UnionInteractionAd> ads = new ArrayList<>();
                    ads.add(unionAd);
                    listener.onLoad(ads);
                }
                BLogger.d("UAD_LOG","请求百度插屏广告成功");

            }

            @Override
            public void onLpClosed() {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onLpClosed", true);
                //页面关闭
            }

            @Override
            public void onNoAd(int code, String msg) {
                BLogger.d("UAD_LOG","ssp " + "unifiedInterstitialAD onNoAd message="+msg, true);
                try{
                    BLogger.e("UAD_LOG","请求ssp插屏广告失败onNoAd "+ code +" : "+msg + " isBuff:" + isBuff + " unitId=" + slot.getUnitId());
                    if(isBuff){
                        BuffEventReporter.reportSlotError(slot, "ssp", 60007, (code + ":" + msg));
                    }else {
                        AdEventReporter.reportSlotError(slot, "ssp", 60007, (code + ":" + msg));
                    }

                    if(loader != null && !loader.hasNextLoader()){
                        loader.loadNext("ssp");
                    }else{
                        if(listener != null)
                            listener.onError(code, msg);
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }
        };
        // Built with the current activity. The listener and the wrapper link are set before
        // load(), so the callbacks can read the SDK ad through the wrapper.
        ExpressInterstitialAd baiduInterstitialAD = new ExpressInterstitialAd(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId());
        baiduInterstitialAD.setLoadListener(interstitialAdListener);
        unionAd.setBdExpressInterstitialAd(baiduInterstitialAD);
        baiduInterstitialAD.load();
    }

    /**
     * Loads a reward video. A null slot or an uninitialized SDK fails with 60001 for both listener
     * and report, and the report goes to AdEventReporter even for buff loads. Before the request,
     * reportAdInfo refreshes the static dsp and ecpm codes from the best cached ad, and they are
     * attached as custom extras.
     */
    public static void loadRewardVideoAd(final UnionAdSlot slot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener, final GdtAdLoader loader, final String dsp, boolean isBuff){
        if(slot == null || !sdkInitialized){
            if(listener != null)listener.onError(60001, "请求SSP激励视频广告错误");
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"ssp", 60001, "");
            Log.e("UAD_THIRD","请求SSP激励视频广告错误" + " " + 60001);
            return;
        }
        slot.setAdCount(1);
        // For a buff load, a cached ad for this unit counts as already loaded. markLoaded is
        // called, the listener is not told, and no request is made.
        if(isBuff && AdCacheHelper.hasCachedAdSlot(slot.getUnitId())) {
            if(loader != null){
                loader.markLoaded();
            }
            return;
        }
        BLogger.d("UAD_LOG","请求SSP激励视频广告 unitId="+ slot.getUnitId());
        AdEventReporter.reportRealSlot(slot,"ssp");
        final RewardVideoAdImpl unionAd = new RewardVideoAdImpl(null, "ssp");
        RewardVideoAd ad = new RewardVideoAd(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(), new RewardVideoAd.RewardVideoAdListener() {
            // Time in ms of onAdShow, used for the exposure duration at close.
            private long showTime = 0;
            @Override
            public void onVideoDownloadSuccess() {
                BLogger.d("UAD_THIRD", "百度激励视频 onVideoDownloadSuccess");
            }

            @Override
            public void onVideoDownloadFailed() {

            }

            @Override
            public void playCompletion() {
                // Reports completion before forwarding it.
                AdEventReporter.reportComplete(unionAd.getAdInfo());
                if (unionAd.getAdInteractionListener() != null) {
                    unionAd.getAdInteractionListener().onVideoComplete();
                }
            }

            @Override
            public void onAdShow() {
                // Records the impression and start time, forwards the show, then passes the
                // package name to AdGate when AdInfo exists.
                AdEventReporter.reportImpress(unionAd.getAdInfo());
                showTime = System.currentTimeMillis();
                if (unionAd.getAdInteractionListener() != null) {
                    unionAd.getAdInteractionListener().onAdShow();
                }
                if(unionAd.getAdInfo() != null){
                    AdGate.initAdConfig(unionAd.getAdInfo().getPackageName());
                }
            }

            @Override
            public void onAdClick() {
                // No clicked flag here either, so every click on a download ad reports a download
                // start and re-queues its package. Exceptions are swallowed.
                try{
                    if (unionAd.getAdInteractionListener() != null) {
                        unionAd.getAdInteractionListener().onAdVideoBarClick();
                    }
                    AdEventReporter.reportClick(unionAd.getAdInfo());

                    if(unionAd.getAdInfo().isAppDownload()){
                        BaiduAdHelper.enqueueInstallListener(unionAd.getAdInfo().getPackageName(), unionAd.getAdInfo());
                        AdEventReporter.reportDownloadStart(unionAd.getAdInfo());
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onAdClose(float v) {
                // Same close handling as the full-screen video: reports, forwards close, then
                // preloads the slot chosen below. Any exception skips the rest.
                try {
                    AdEventReporter.reportClose(unionAd.getAdInfo());
                    AdEventReporter.reportExposure(unionAd.getAdInfo(), System.currentTimeMillis() - showTime);
                    if (unionAd.getAdInteractionListener() != null) {
                        unionAd.getAdInteractionListener().onAdClose();
                    }
                    List<Long> slotIdList = new ArrayList<>();
                    long biddingSlot = AdTool.getAdTool().getAdxManager().getBiddingSlotId();
                    long highestSlotId = AdTool.getAdTool().getAdxManager().getHighestSlotId();
                    long otherSlotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
                    // Uses the same slot choice as the full-screen video: own slot 101 matching
                    // the highest slot with backup 205 gives 205.
                    slotIdList.add(biddingSlot != unionAd.getAdInfo().getSlotId() && highestSlotId != unionAd.getAdInfo().getSlotId() && otherSlotId != unionAd.getAdInfo().getSlotId() ? unionAd.getAdInfo().getSlotId() : unionAd.getAdInfo().getBackupSlotId() > 0 ? unionAd.getAdInfo().getBackupSlotId() : unionAd.getAdInfo().getSlotId());
                    //广告关闭后预加载下一条广告
                    UnionAdManagerImpl.getInstance().preLoadWfVideoAd(0L, slotIdList, true);
                }catch (Exception e){

                }
            }

            @Override
            public void onAdFailed(String message) {
                // The logged isBackupList is true exactly when a loader exists and hasNextLoader()
                // is false, which is the case that calls loadNext below.
                BLogger.d("UAD_THIRD","百度激励视频 onAdFailed s="+message + " isBackupList="+(loader != null && !loader.hasNextLoader()));
                if(isBuff){
                    BuffEventReporter.reportSlotError(slot, "ssp", 60007, message);
                }else {
                    AdEventReporter.reportSlotError(slot, "ssp", 60007, message);
                }
                if(loader != null && !loader.hasNextLoader()){
                    loader.loadNext("ssp");
                }else{
                    if(listener != null)
                        listener.onError(-1, message);
                }
            }

            @Override
            public void onAdLoaded() {
                Log.e("UAD_THIRD", "百度激励视频 onAdLoaded");
                // Builds the AdInfo from the SDK ad and the slot, then attaches it, reports fill,
                // and notifies the listener before markLoaded.
                AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), unionAd.getBdRewardVideoAd());
                adInfo.setDspCode(dsp);
                adInfo.setAppInfo(slot.getAppInfo());
                adInfo.setWebInfo(slot.getWebInfo());
                try {
                    // Same fen-to-yuan conversion as for the interstitial, for example "850"
                    // becomes "8.50". A parse failure falls back to the slot cpm.
                    if("2".equals(slot.getWf_switch())){
                        adInfo.setEcpmLevelInt(Integer.parseInt(unionAd.getBdRewardVideoAd().getECPMLevel()));
                        adInfo.setEcpmLevel(unionAd.getBdRewardVideoAd().getECPMLevel());
                        adInfo.setCpm(String.format("%.2f",Float.parseFloat(unionAd.getBdRewardVideoAd().getECPMLevel())/100.00f).replace(",","."));
                    }else {
                        adInfo.setCpm(slot.getCpm());
                    }
                }catch (Exception e){
                    adInfo.setCpm(slot.getCpm());
                }
                adInfo.setWfSwitch(slot.getWf_switch());
                adInfo.setWfSort(slot.getWf_sort());
                adInfo.setValidTime(slot.getValid_time());
                adInfo.setFetchCost(System.currentTimeMillis() - slot.getStartFetchTime());
                adInfo.setReqCount(slot.getReq_count());
                adInfo.setRtyCount(slot.getRty_cn());
                adInfo.setForceFlag(slot.isIs_force());
                unionAd.setAdInfo(adInfo);
                AdEventReporter.reportFill(adInfo);
                // Fetch cost is set for the fill report only and reset to 0 right after it.
                adInfo.setFetchCost(0L);
                if(!isBuff){
                    AdEventReporter.reportShow(adInfo);
                }
                if(listener != null)
                    listener.onLoad(unionAd);

                BLogger.d("UAD_THIRD", "请求SSP激励视频广告成功",!isBuff);
                if(loader != null){
                    loader.markLoaded();
                }
            }

            @Override
            public void onAdSkip(float v) {
                AdEventReporter.reportSkip(unionAd.getAdInfo());
                if (unionAd.getAdInteractionListener() != null) {
                    unionAd.getAdInteractionListener().onSkippedVideo();
                }
            }


            @Override
            public void onRewardVerify(boolean verified) {
                if (unionAd.getAdInteractionListener() != null) {
                    unionAd.getAdInteractionListener().onRewardVerify(verified,0, "");
                }
                AdEventReporter.reportRewardEvent(unionAd.getAdInfo());
            }
        }, false);
        // The wrapper link is set before load(), so onAdLoaded can read the SDK ad through
        // getBdRewardVideoAd.
        unionAd.setBdRewardVideoAd(ad);
        ad.setDownloadAppConfirmPolicy(3);
        // The user id is the device id from GlobalConfig, and the extra info carries the unit id,
        // for example "unitId=123".
        ad.setUserId(GlobalConfig.getDeviceId(AdTool.getAdTool().getContext()));
        String extraInfo = "unitId=" + slot.getUnitId();
        ad.setExtraInfo(extraInfo);
        // The best cached AdInfo for this slot updates dspCode and ecpmCode. With no cached ad,
        // the values from an earlier call stay in effect.
        AdInfo adInfo = AdCacheHelper.getBestCachedAdInfo(slot.getSlotId());
        if(adInfo != null){
            reportAdInfo(adInfo);
        }
        // Custom extras A and B are attached only when both codes are non-empty. Otherwise the
        // request carries no custom parameters.
        if(!TextUtils.isEmpty(dspCode) && !TextUtils.isEmpty(ecpmCode)){
            ad.setRequestParameters(new RequestParameters.Builder().
                    addCustExt("A", dspCode).
                    addCustExt("B", ecpmCode).
                    build());
        }
        ad.load();
    }

    /**
     * Loads a splash ad sized to the screen in dp and passes timeoutMillis to the SDK as an extra.
     * Success is signaled by onAdCacheSuccess, which neither reports show nor calls markLoaded.
     * isBuff only chooses the reporter used in onAdFailed.
     */
    public static void loadSplashAd(final UnionAdSlot slot, final UnionSplashAd.UnionSplashAdListener listener, final GdtAdLoader loader, final String dsp, final long timeoutMillis, boolean isBuff){
        if(slot == null ){
            if(listener != null) listener.onError(60001, "请求百度开屏广告错误");
            AdEventReporter.reportAdError(slot == null ? 0 : slot.getSlotId(),"gdt",60001, "");
            BLogger.e("UAD_LOG", "请求百度开屏广告错误 "+60001, true);
            return;
        }
        // Any exception while building or loading the splash ad fails the load: the request moves
        // on through the loader, or the listener gets the error.
        try {
            AdEventReporter.reportSlot(slot,"ssp");
            BLogger.d("UAD_LOG", "请求百度开屏广告 unitId="+ slot.getUnitId() + " timeout=" + timeoutMillis);

            final SplashAdImpl unionAd = new SplashAdImpl(null, "ssp");
            SplashInteractionListener adListener = new SplashInteractionListener() {
                // Limits the download-start report and install queueing to the first click on this
                // splash.
                private boolean clicked = false;
                @Override
                public void onLpClosed() {
                    BLogger.d("UAD_LOG", "lp页面关闭");
                    // Closing the landing page is reported and forwarded as a skip.
                    AdEventReporter.reportSkip(unionAd.getAdInfo());
                    if (unionAd.getInteractionListener() != null) unionAd.getInteractionListener().onAdSkip();
                }

                @Override
                public void onADLoaded() {

                    BLogger.d("UAD_LOG", "onADLoaded");
                }

                @Override
                public void onAdPresent() {
                    BLogger.d("UAD_LOG", "onAdPresent");
                    if(unionAd.getInteractionListener() != null)
                        unionAd.getInteractionListener().onAdShow(null);
                    AdEventReporter.reportImpress(unionAd.getAdInfo());
                }

                @Override
                public void onAdDismissed() {
                    BLogger.d("UAD_LOG", "onAdDismissed");
                    // Dismissal is reported and forwarded as the time-over event.
                    AdEventReporter.reportTimeover(unionAd.getAdInfo());
                    if (unionAd.getInteractionListener() != null) unionAd.getInteractionListener().onAdTimeOver();
                }

                @Override
                public void onAdFailed(String message) {
                    if(isBuff){
                        BuffEventReporter.reportSlotError(slot,"ssp", 60007, message);
                    }else {
                        AdEventReporter.reportSlotError(slot,"ssp", 60007, message);
                    }
                    BLogger.e("UAD_LOG","请求ssp开屏广告失败 "+ message, true);
                    // Uses the same fallback or listener rule, but the listener always gets code 1
                    // with the SDK message appended.
                    if(loader != null && !loader.hasNextLoader()){
                        loader.loadNext("ssp");
                    }else{
                        if(listener != null)
                            listener.onError(1, "请求ssp开屏广告失败 " + message);
                    }
                }

                @Override
                public void onAdClick() {
                    BLogger.d("UAD_LOG", "onAdClick");
                    if(unionAd.getInteractionListener() != null)unionAd.getInteractionListener().onAdClick(null);
                    AdEventReporter.reportClick(unionAd.getAdInfo());
                    if(unionAd.getAdInfo() != null && unionAd.getAdInfo().isAppDownload() && !clicked){
                        AdEventReporter.reportDownloadStart(unionAd.getAdInfo());
                        enqueueInstallListener(unionAd.getAdInfo().getPackageName(), unionAd.getAdInfo());
                        clicked = true;
                    }
                }

                @Override
                public void onAdCacheFailed() {

                    BLogger.d("UAD_LOG", "onAdCacheFailed");
                    // Routes cache failure through onAdFailed, so reporting and fallback happen in
                    // one place.
                    onAdFailed("onAdCacheFailed");
                }

                @Override
                public void onAdCacheSuccess() {
                    BLogger.d("UAD_LOG", "onAdCacheSuccess");
                    // Uses the same wf_switch "2" cpm rule as the interstitial: level "850" gives
                    // cpm "8.50", and any parse failure uses the slot cpm. The unit id is also
                    // copied onto the AdInfo here.
                    AdInfo adInfo = AdInfo.create(slot.getSlotId(), slot.getUnitId(), unionAd.getBdSplashAd());
                    adInfo.setDspCode(dsp);
                    try {
                        if("2".equals(slot.getWf_switch())){
                            adInfo.setEcpmLevelInt(Integer.parseInt(unionAd.getBdSplashAd().getECPMLevel()));
                            adInfo.setCpm(String.format("%.2f",Float.parseFloat(unionAd.getBdSplashAd().getECPMLevel())/100.00f).replace(",","."));
                            adInfo.setEcpmLevel(unionAd.getBdSplashAd().getECPMLevel());
                        }else {
                            adInfo.setCpm(slot.getCpm());
                        }
                    }catch (Exception e){
                        adInfo.setCpm(slot.getCpm());
                    }
                    adInfo.setWfSort(slot.getWf_sort());
                    adInfo.setWfSwitch(slot.getWf_switch());
                    adInfo.setAppInfo(slot.getAppInfo());
                    adInfo.setWebInfo(slot.getWebInfo());
                    adInfo.setUnitId(slot.getUnitId());
                    adInfo.setValidTime(slot.getValid_time());
                    adInfo.setFetchCost(System.currentTimeMillis() - slot.getStartFetchTime());
                    unionAd.setAdInfo(adInfo);
                    // Fill is reported with the fetch cost, which is then reset to 0 before the
                    // listener is notified.
                    AdEventReporter.reportFill(unionAd.getAdInfo());
                    adInfo.setFetchCost(0L);
                    if (listener != null) listener.onLoad(unionAd);
                    if("2".equals(adInfo.getWfSwitch())){
                        BLogger.d("UAD_LOG", "请求SSP bidding开屏广告成功 cpm=" + adInfo.getPrice());
                    }else {
                        BLogger.d("UAD_LOG", "请求SSP开屏广告成功 cpm=" + adInfo.getPrice());
                    }

                }
            };

            RequestParameters.Builder builder = new RequestParameters.Builder();
            // The timeout is sent as a string of milliseconds, so 3000 becomes "3000".
            builder.addExtra("timeout", timeoutMillis+"");
            builder.addExtra("displayDownloadInfo", "true");
            builder.addExtra("use_dialog_frame", "true");

            // Width and height are the screen size in dp. The height is converted from pixels, and
            // both casts to int drop the fractional part.
            float screenWidthDp = UIUtils.getScreenWidthDp(AdUnionTool.getAdTool().getContext());//屏幕宽度(dp)
            int screenHeightPx = UIUtils.getScreenHeightInPx(AdUnionTool.getAdTool().getContext());//屏幕高度(px)
            float screenHeightDp = UIUtils.px2dip(AdUnionTool.getAdTool().getContext(),screenHeightPx);

            builder.setWidth((int)screenWidthDp);
            builder.setHeight((int)screenHeightDp);
            SplashAd bdSplashAd;
            bdSplashAd = new SplashAd(UnionActivityUtils.getInstance().getCurrentActivity(), slot.getUnitId(), builder.build(), adListener);
            // The SDK ad is stored in the wrapper before load(), so onAdCacheSuccess can read its
            // ECPM level through getBdSplashAd.
            unionAd.setBdSplashAd(bdSplashAd);
            bdSplashAd.load();
        } catch (Exception e){
            // Here the listener gets 60001 with a fixed message rather than the exception text.
            if(loader != null && !loader.hasNextLoader()){
                loader.loadNext("ssp");
            }else if(listener != null){
                listener.onError(60001, "请求百度开屏广告错误");
            }
        }
    }
    /**
     * Updates both static codes from adInfo and logs them. adInfo must be non-null: setDspCode
     * ignores null, but the log line dereferences it.
     */
    public static void reportAdInfo(AdInfo adInfo) {
        setDspCode(adInfo);
        setEcpmCode(adInfo);
        Log.d("UAD_LOG", "百度上报的dsp=" + dspCode + " ecpm=" + ecpmCode + " unitId=" + adInfo.getUnitId()+" cpm="+adInfo.getPrice());

    }
    /**
     * An empty package or a null AdInfo is ignored, and the map is created on first use.
     */
    public static void enqueueInstallListener(String pkg, AdInfo adInfo){
        if(!TextUtils.isEmpty(pkg) && adInfo != null){
            if(installListeners == null){
                installListeners = new WeakHashMap<>();
            }
            Log.d("UAD_LOG", "添加进SSP安装监听队列 " + pkg);
            installListeners.put(pkg, adInfo);
        }
    }

    /**
     * The entry is removed before reporting, so each queued click reports an install at most once.
     * Returns true only when the package was queued.
     */
    public static boolean reportInstallEvent(String pkg){
        if(installListeners == null || installListeners.size() == 0) return false;
        AdInfo adInfo = installListeners.remove(pkg);
        if(adInfo != null){
            Log.d("UAD_LOG", "安装SSP广告事件上报 " + pkg);
            AdEventReporter.reportInstalled(adInfo);
            return true;
        }

        return false;
    }

    /**
     * A null adInfo leaves dspCode unchanged. Any source not named here, including a null source,
     * gives "5".
     */
    public static void setDspCode(AdInfo adInfo) {
        if (adInfo != null) {
            if ("tt".equals(adInfo.getSource()))
                dspCode = "1";
            else if("ssp".equals(adInfo.getSource()))
                dspCode = "2";
            else if("gdt".equals(adInfo.getSource()))
                dspCode = "3";
            else if("ks".equals(adInfo.getSource()))
                dspCode = "4";
            else
                dspCode = "5";
        }
    }

    private static void setEcpmCode(AdInfo adInfo) {
        try {
            // The price in yuan is converted to fen and rounded, so "0.29" becomes 29. An
            // unparsable or null price keeps the previous ecpmCode.
            double bidECPM = Double.parseDouble(adInfo.getPrice());
            int bidECPMInFen = (int) Math.round(bidECPM * 100);
            ecpmCode = "" + bidECPMInFen;
        }catch (Exception e){

        }
    }
}
