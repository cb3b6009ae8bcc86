/*
 * Fills the multi-level reward video cache for the slot returned by getOtherAdSlotId.
 * fetchMultiRewardVideo stops early while the static fetching flag is set, when rewardVideoAdList
 * already holds getVivoMultiCacheSize entries, or when there is no source list. Otherwise it
 * issues one request per source through requestMultiAd. requestMultiAd prepares the slot and a new
 * AdTypeInfo and calls AdLoader with the reward or full-screen listener, depending on the source's
 * vat. Each loaded ad is appended to the reward or full-screen list in UnionAdManagerImpl, and
 * that list is re-sorted with ComparatorSort.
 */
package com.lannevel.union.sdk.cache;

import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.utils.ComparatorSort;

import java.util.Collections;
import java.util.List;

public class MultiRewardLoader {

    // 是否正在请求多阶缓存
    public static boolean fetching;

    public static void fetchMultiRewardVideo() {
        if (fetching) {
            return;
        }
        BLogger.d("UAD_MULTY_LOG",
                "fetchMultTargetCpmRewardVideoAd AdManager.cacheMultiRewardAd.size()=" + UnionAdManagerImpl.rewardVideoAdList.size());
        long slotId = AdTool.getAdTool().getAdxManager().getOtherAdSlotId();
        int count = AdTool.getAdTool().getAdxManager().getVivoMultiCacheSize(slotId);
        // Only the reward list is counted against the limit, and full-screen ads loaded here go to
        // a separate list. With a limit of 2 and two reward ads cached, nothing is requested.
        if (UnionAdManagerImpl.rewardVideoAdList.size() >= count) {
            return;
        }
        List<AdSetting.Data.As.Wf.Bso> dSoList = AdTool.getAdTool().getAdxManager().getDsoList(slotId);
        BLogger.d("UAD_MULTY_LOG", "dSoList.size=" + (dSoList == null ? 0 : dSoList.size()));
        if (dSoList == null || dSoList.size() == 0) {
            return;
        }
        // All requests in the loop share this slot object, and requestMultiAd overwrites its unit
        // id, valid time and flags for each source.
        final UnionAdSlot slot = new UnionAdSlot.Builder()
                .setSlotId(slotId)
                .setAdCount(1)
                .build();
        // Every source is requested in one call, because the fetching check runs only on entry.
        for (int i = 0; i < dSoList.size(); i++) {
            Log.d("UAD_MULTY_LOG", "请求 vivo多阶激励视频 unitId=" + dSoList.get(i).getSi());
            // The flag is set before each request. Either listener clears it, on load or on error.
            fetching = true;
            requestMultiAd(slot, dSoList.get(i), new UnionRewardVideoAd.UnionRewardVideoAdListener() {
                @Override
                public void onError(int errCode, String errMessage) {
                    fetching = false;
                    BLogger.d("UAD_MULTY_LOG",
                            slot.getSlotId() + " vivo多阶目标激励视频缓存失败: " + errMessage);
                }

                @Override
                public void onLoad(UnionRewardVideoAd ad) {
                    try {
                        fetching = false;
                        BLogger.d("UAD_MULTY_LOG",
                                Thread.currentThread().getName() + " slotId=" + slot.getSlotId() + " vivo多阶目标激励视频缓存成功 cpm=" + ad.getCpm() + " unitId=" + ad.getAdInfo().getUnitId());
                        // The list is re-sorted after each insert, so it stays in ComparatorSort
                        // order as ads arrive one at a time.
                        UnionAdManagerImpl.rewardVideoAdList.add(ad);
                        Collections.sort(UnionAdManagerImpl.rewardVideoAdList, new ComparatorSort());
                        BLogger.d("UAD_MULTY_LOG", "vivo多阶目标激励视频缓存成功 cpm=" + ad.getAdInfo().getCpm());
                    } catch (Exception e) {
                        // Errors while adding or sorting are only logged; fetching has already
                        // been cleared by then.
                        BLogger.e("UAD_MULTY_LOG",
                                "vivo多阶目标激励视频缓存异常: " + e.getMessage());
                    }
                }
            }, new UnionFullScreenVideoAd.UnionFullScreenVideoAdListener() {
                @Override
                public void onError(int errCode, String errMessage) {
                    fetching = false;
                    BLogger.d("UAD_MULTY_LOG",
                            slot.getSlotId() + "vivo多阶目标全屏视频缓存失败: " + errMessage);
                }

                @Override
                public void onLoad(UnionFullScreenVideoAd ad) {
                    try {
                        fetching = false;
                        BLogger.d("UAD_MULTY_LOG",
                                Thread.currentThread().getName() + " slotId=" + slot.getSlotId() + " vivo多阶目标激励视频缓存成功 cpm=" + ad.getCpm() + " unitId=" + ad.getAdInfo().getUnitId());
                        // Full-screen results go to fullScreenVideoAdList, not to the reward list
                        // whose size fetchMultiRewardVideo checks.
                        UnionAdManagerImpl.fullScreenVideoAdList.add(ad);
                        Collections.sort(UnionAdManagerImpl.fullScreenVideoAdList, new ComparatorSort());
                        BLogger.d("UAD_MULTY_LOG", "vivo多阶目标全屏视频缓存成功 cpm=" + ad.getAdInfo().getCpm());
                    } catch (Exception e) {
                        BLogger.e("UAD_MULTY_LOG",
                                slot.getSlotId() + "vivo多阶目标全屏视频缓存失败: " + e.getMessage());
                    }
                }
            }, true);
        }
    }

    /**
     * Prepares the request the same way as BiddingManager.requestBidding except that wf_switch is
     * "3". A "crw" source sets is_fs to "1" yet is loaded through the reward listener.
     */
    private static void requestMultiAd(UnionAdSlot slot, AdSetting.Data.As.Wf.Bso bso,
                                       UnionRewardVideoAd.UnionRewardVideoAdListener adListener,
                                       UnionFullScreenVideoAd.UnionFullScreenVideoAdListener fullAdListener,
                                       boolean isCache) {

        String unitId = bso.getSi();

        // Marks the request as a multi-level cache load.
        slot.setWf_switch("3");
        // 设置瀑布流中有效时间
        slot.setValid_time(bso.getVt());
        // 设置广告位id
        slot.setUnitId(unitId);

        AdTypeInfo info = new AdTypeInfo();
        info.setSt(slot.getSlotType());
        info.setUnitId(unitId);
        info.setValid_time(bso.getVt());
        info.setSource(bso.getId());

        if ("fs".equalsIgnoreCase(bso.getVat()) || "crw".equalsIgnoreCase(bso.getVat())) {
            slot.setIs_fs("1");
        } else {
            slot.setIs_fs("0");
        }
        if ("fs".equalsIgnoreCase(bso.getVat())) {
            BLogger.e("UAD_MULTY_LOG", "请求多阶全屏视频 ");
            // isCache is true here, since fetchMultiRewardVideo, the method's only caller in this
            // class, always passes true.
            AdLoader.loadAd(slot, info, fullAdListener,
                    null, isCache);
        } else {
            BLogger.e("UAD_MULTY_LOG", "请求多阶激励视频 ");
            AdLoader.loadAd(slot, info, adListener,
                    null, isCache);
        }

    }

}
