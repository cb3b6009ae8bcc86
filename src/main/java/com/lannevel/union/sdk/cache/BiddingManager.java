/*
 * Runs the bidding side of ad loading through one shared instance. startRandomCountDown reads the
 * bidding request control from the ad manager, waits a random number of seconds and then calls its
 * listener. requestCount counts finished countdowns and is capped by that control until
 * resetRequestCount or pauseCountDown sets it back to zero. requestBidding fills the slot and a
 * new AdTypeInfo from one configured source and hands them to AdLoader with the matching listener.
 * reportBiddingResults gathers the cached ads for the control's sid from four UnionAdManagerImpl
 * collections, ranks them, sends loss notifications against the first one and removes bidding
 * cache entries.
 */
package com.lannevel.union.sdk.cache;

import android.os.CountDownTimer;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * 竞价Manger
 */
public class BiddingManager {

    /**
     * Number of countdowns that reached onFinish since the last reset; it is compared with bmc, so
     * no new countdown starts once the cap is reached.
     */
    private int requestCount;
    /**
     * Only the latest timer is kept; starting a new countdown or pausing cancels it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Created eagerly, so requestCount and the timer are shared by every caller of getInstance.
     */
    private static final BiddingManager instance = new BiddingManager();
    private BiddingManager() {
        //不能被初始化，加此私有构造方法
    }
    public static BiddingManager getInstance() {
        return instance;
    }

    /**
     * 竞价请求
     */
    public void requestBidding(UnionAdSlot slot, AdSetting.Data.As.Wf.Bso bso,UnionRewardVideoAd.UnionRewardVideoAdListener adListener,
                               UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullAdListener, boolean isCache) {

        String unitId = bso.getSi();

        // Marks the request as coming from the bidding path; MultiRewardLoader writes "3" to the
        // same field.
        slot.setWf_switch("2");
        // 设置瀑布流中有效时间
        slot.setValid_time(bso.getVt());
        // 设置广告位id
        slot.setUnitId(unitId);

        AdTypeInfo info = new AdTypeInfo();
        info.setSt(slot.getSlotType());
        info.setUnitId(unitId);
        info.setValid_time(bso.getVt());
        info.setSource(bso.getId());


        // "crw" counts as full screen for the is_fs flag, but because it fails the "fs" check
        // below it is still loaded through the reward listener.
        if ("fs".equalsIgnoreCase(bso.getVat()) || "crw".equalsIgnoreCase(bso.getVat())) {
            slot.setIs_fs("1");
        } else {
            slot.setIs_fs("0");
        }
        if ("fs".equalsIgnoreCase(bso.getVat())) {
            // 请求全屏
            BLogger.e("UAD_LOG", "请求bidding全屏视频 ");
            // The fourth argument is null, and isCache is passed through unchanged.
            AdLoader.loadAd(slot, info, fullAdListener,
                    null, isCache);

        } else {
            // 请求激励
            BLogger.e("UAD_LOG", "请求bidding激励视频 ");
            AdLoader.loadAd(slot, info, adListener,
                    null, isCache);
        }
    }

    /**
     * 开始前倒计时
     */
    public void startRandomCountDown(CountDownListener listener) {
        // 先取消上一次的计时器
        if (countDownTimer != null) {
            // The timer is cancelled before the config checks, so an earlier countdown stops even
            // when this call returns without starting a new one.
            countDownTimer.cancel();
        }
        final AdSetting.Data.As.Brc biddingRequestControl = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
        if (biddingRequestControl == null) { //没有配置，不请求
            return;
        }
        final int bbt = biddingRequestControl.getBbt();
        final int bst = biddingRequestControl.getBst();
        final int brt = biddingRequestControl.getBrt();
        final int bmc = biddingRequestControl.getBmc();
        // With bmc of 3, any call made after three finished countdowns returns here until the
        // count is reset.
        if (requestCount >= bmc) { // 当前请求次数
            return;
        }
        final int max = bbt - bst;
        final Random random = new Random();
        // nextInt(max) gives 0 to max-1, so the wait runs from bst-brt to bbt-brt-1 seconds. For
        // bbt=30, bst=10 and brt=2 that is 8 to 27. bbt must exceed bst, because nextInt throws
        // for a bound of zero or less.
        final int countDownSecond = random.nextInt(max) + bst - brt;
        BLogger.e("UAD_BIDDING_NEW_LOG", "随机倒计时 " + "时间:" + countDownSecond);
        // Seconds are turned into milliseconds with int arithmetic before being widened to long;
        // ticks arrive every second and only log.
        countDownTimer = new CountDownTimer(countDownSecond * 1000, 1000L) {
            public void onTick(long millisUntilFinished) {
                BLogger.e("UAD_BIDDING_NEW_LOG","开启倒计时 " + "CountDownTimer onTick:" + millisUntilFinished);
            }
            public void onFinish() {
                // The count rises only on finish, so a cancelled countdown does not use up the
                // cap.
                requestCount++; //每完成一次数量加一
                if (listener != null) {
                    listener.onCountDownFinish();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * 重置请求次数
     */
    public void resetRequestCount() {
        requestCount = 0;
    }

    /**
     * 暂停倒计时
     */
    public void pauseCountDown() {
        BLogger.e("UAD_BIDDING_NEW_LOG", "展示广告，暂停倒计时");
        // Besides cancelling, this zeroes the count, so showing an ad restores the full number of
        // countdowns allowed by bmc.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 重置请求次数
        requestCount = 0;
    }

    public void reportBiddingResults() {
        try {
            final AdSetting.Data.As.Brc biddingRequestControl = AdTool.getAdTool().getAdxManager().getBiddingRequestControl();
            if (biddingRequestControl == null) {
                return;
            }
            long sid = biddingRequestControl.getSid();
            BLogger.d("UAD_BIDDING_NEW_LOG","开始竞败上报 sid=" + sid);
            collectedAds.clear();
            // Each of the four maps is checked for the key and for a non-empty list before its ads
            // are copied in.
            if (UnionAdManagerImpl.newBiddingCache != null && UnionAdManagerImpl.newBiddingCache.containsKey(sid) && UnionAdManagerImpl.newBiddingCache.get(sid) != null && UnionAdManagerImpl.newBiddingCache.get(sid).size() > 0) {
                // Ads are added to the shared collectedAds field, which is cleared before each run
                // collects, so ads left by a run that failed are not ranked again.
                collectedAds.addAll(UnionAdManagerImpl.newBiddingCache.get(sid));
            }
            if (UnionAdManagerImpl.rewardVideoAdMap != null && UnionAdManagerImpl.rewardVideoAdMap.containsKey(sid) && UnionAdManagerImpl.rewardVideoAdMap.get(sid) != null && UnionAdManagerImpl.rewardVideoAdMap.get(sid).size() > 0) {
                collectedAds.addAll(UnionAdManagerImpl.rewardVideoAdMap.get(sid));
            }
            if (UnionAdManagerImpl.rewardVideoAdCache != null && UnionAdManagerImpl.rewardVideoAdCache.containsKey(sid) && UnionAdManagerImpl.rewardVideoAdCache.get(sid) != null && UnionAdManagerImpl.rewardVideoAdCache.get(sid).size() > 0) {
                collectedAds.addAll(UnionAdManagerImpl.rewardVideoAdCache.get(sid));
            }
            if (UnionAdManagerImpl.rewardVideoAdCacheMap != null && UnionAdManagerImpl.rewardVideoAdCacheMap.containsKey(sid) && UnionAdManagerImpl.rewardVideoAdCacheMap.get(sid) != null && UnionAdManagerImpl.rewardVideoAdCacheMap.get(sid).size() > 0) {
                collectedAds.addAll(UnionAdManagerImpl.rewardVideoAdCacheMap.get(sid));
            }
            // ComparatorSort defines the order; whatever it places first is treated as the winner
            // at index 0 below.
            Collections.sort(collectedAds, new ComparatorSort());
            for (int i = 0; i < collectedAds.size(); i++) {
                BLogger.d("UAD_BIDDING_NEW_LOG","遍历新bidding队列比价 source=" + collectedAds.get(i).getAdInfo().getSource() + " cpm=" + collectedAds.get(i).getAdInfo().getCpm() + " unitId=" + collectedAds.get(i).getAdInfo().getUnitId());
            }
            // If no cache held ads for sid, get(0) throws IndexOutOfBoundsException. The empty
            // catch swallows it, so neither the loss notifications nor the cache removal run.
            BiddingLossNotifier.sendLossNotifications(sid, collectedAds.get(0));

            // 移除Bidding缓存广告
            AdCacheCleaner.removeUnmarkedNewBiddingAds(sid);

            // The list is cleared again after a full pass so that it does not keep ad references
            // between runs.
            collectedAds.clear();

        } catch (Exception e) {
        }
    }

    /**
     * Scratch list reused across report calls. It is reset before collecting and after a
     * successful pass.
     */
    public List<UnionRewardVideoAd> collectedAds = new ArrayList<>();

    /**
     * Callback for startRandomCountDown, called from the timer's onFinish after requestCount has
     * been incremented.
     */
    public interface CountDownListener {
        /**
         * 随机倒计时完成
         */
        void onCountDownFinish();
    }
}
