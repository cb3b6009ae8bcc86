/*
 * Walks a splash ad slot through an ordered list of waterfall sources, consuming the head entry on
 * each loadNext call. A step sets adCount to 1, copies the entry's sort position, valid time and
 * cpm into the shared slot, removes the entry, and posts the load to the main looper. There the
 * platform's app id and unit id are set, and the gdt, tt, vv or ks loader is called with this
 * object as context. The timeout given at construction goes unchanged to every load, waterfall and
 * fallback alike. isExhausted is true once the list is empty or slot or listener is null.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;
import com.lannevel.union.sdk.baidu.VvAdLoader;

import java.util.List;

public class SplashWaterfall implements AdLoadContext {

    private UnionAdSlot slot;
    private UnionSplashAd.UnionSplashAdListener listener;
    private boolean cacheEnabled;
    private List<AdSetting.Data.As.Wf.So> sources;
    private Handler mainHandler;
    /**
     * Passed as it stands to each loader; this class fixes no unit for it.
     */
    private long timeout;

    public SplashWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> sources, UnionSplashAd.UnionSplashAdListener listener, boolean cacheEnabled, long timeout) {
        this.slot = slot;
        this.listener = listener;
        this.sources = sources;
        this.cacheEnabled = cacheEnabled;
        this.timeout = timeout;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Unlike the feed and draw versions, all four loaders receive value, the error text given to
     * loadNext. An id outside gdt, tt, vv and ks loads nothing, although its entry is already
     * gone.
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
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdLoader.loadSplashAd(slot, listener, SplashWaterfall.this, value, timeout, cacheEnabled);
                } else if ("tt".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdInstallHelper.loadSplashAd(slot, listener, SplashWaterfall.this, value, timeout, cacheEnabled);
                } else if ("vv".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
                    VvAdLoader.loadSplashAd(slot, listener, SplashWaterfall.this, value, timeout, cacheEnabled);
                } else if ("ks".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdLoader.loadSplashAd(slot, listener, SplashWaterfall.this, value, timeout, cacheEnabled);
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
        // Returns without calling the listener; isExhausted reports the same condition.
        if (sources == null || sources.size() == 0) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏瀑布流串行请求列表长度： " + sources.size());
        String platform = sources.get(0).getId();
        String unitId = sources.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流开屏广告位 " + slot.getSlotId() + " 用 " + platform + " 补余 unitId=" + unitId);
        slot.setAdCount(1);
        slot.setWf_sort("" + sources.get(0).getPos());
        slot.setWf_switch("1");
        slot.setValid_time(sources.get(0).getVt());
        slot.setCpm(sources.get(0).getCpm());
        // The entry is removed before the posted load runs. With one entry left, isExhausted is
        // already true while that last load is pending.
        sources.remove(0);
        loadFromPlatform(platform, unitId, errorText);
    }

    @Override
    public void loadFallback(String platform, String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "开屏广告位 " + slot.getSlotId() + " 用 " + platform + " 补余");
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdLoader.loadSplashAd(slot, listener, null, errorText, timeout, cacheEnabled);
        } else if ("__sdk__ks".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ks"));
            KsAdLoader.loadSplashAd(slot, listener, null, errorText, timeout, cacheEnabled);
        } else if ("__sdk__vv".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("vv"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "vv"));
            VvAdLoader.loadSplashAd(slot, listener, null, errorText, timeout, cacheEnabled);
        }  else {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdInstallHelper.loadSplashAd(slot, listener, null, errorText, timeout, cacheEnabled);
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
