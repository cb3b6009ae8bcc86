/*
 * Steps a draw-video ad slot through an ordered list of waterfall sources, taking one entry per
 * loadNext call. Each step runs on the caller's thread. It writes the head entry's sort position,
 * valid time and cpm into the shared slot, removes the entry, and posts the load to the main
 * looper with this object as the context. isExhausted reports true once the list is empty or slot
 * or listener is null. loadFallback ignores the list and loads directly on the calling thread.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;

import java.util.List;

public class DrawWaterfall implements AdLoadContext {

    private UnionAdSlot slot;
    private UnionDrawVideoAd.UnionDrawVideoAdListener listener;
    private boolean cacheEnabled;
    private List<AdSetting.Data.As.Wf.So> sources;
    private Handler mainHandler;

    public DrawWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> sources, UnionDrawVideoAd.UnionDrawVideoAdListener listener, boolean cacheEnabled) {
        this.slot = slot;
        this.listener = listener;
        this.sources = sources;
        this.cacheEnabled = cacheEnabled;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * An id other than gdt, tt or ks loads nothing, even though its entry was already removed. The
     * ks loader receives an empty string rather than value.
     */
    private void loadFromPlatform(final String platform, final String unitId, final String value) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                slot.setUnitId(unitId);
                if ("gdt".equals(platform)) {
                    GdtAdLoader.loadDrawVideoAd(slot, DrawWaterfall.this, listener, value, cacheEnabled);
                } else if ("tt".equals(platform)) {
                    AdInstallHelper.loadDrawVideoAd(slot, DrawWaterfall.this, listener, value, cacheEnabled);
                } else if("ks".equals(platform)) {
                    KsAdLoader.loadDrawVideoAd(slot, DrawWaterfall.this, listener, "", cacheEnabled);
                }
            }
        });
    }

    @Override
    public void onRewardVideo(List<String> imageUrls, UnionRewardVideoAd rewardVideoAd) {
    }

    @Override
    public void onFailed(String errorText) {
    }

    @Override
    public void loadNext(String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        if (sources == null || sources.size() == 0) {
            return;
        }
        // adCount is left unchanged here, so the slot keeps whatever count it already had.
        BLogger.d("UAD_LOG", "draw瀑布流串行请求列表长度： " + sources.size());
        String platform = sources.get(0).getId();
        String unitId = sources.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流draw广告位 " + unitId + " 用 " + platform + " 补余");
        slot.setWf_sort("" + sources.get(0).getPos());
        slot.setWf_switch("1");
        slot.setValid_time(sources.get(0).getVt());
        slot.setCpm(sources.get(0).getCpm());
        // The entry is removed before the posted load runs, so isExhausted can already return true
        // while the last load is still pending.
        sources.remove(0);
        loadFromPlatform(platform, unitId, errorText);
    }

    @Override
    public void loadFallback(String platform, String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "draw广告位 " + slot.getSlotId() + " 用 " + platform + " 补余");
        if ("__sdk__gdt".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdLoader.loadDrawVideoAd(slot, null, listener, "", true);
        } else if ("__sdk__ks".equals(platform)) {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdLoader.loadDrawVideoAd(slot, null, listener, "", true);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdInstallHelper.loadDrawVideoAd(slot, null, listener, errorText, true);
        }
    }

    @Override
    public boolean isExhausted() {
        if (slot == null || listener == null) {
            return true;
        }
        if (sources == null || sources.size() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public void release() {
    }


}
