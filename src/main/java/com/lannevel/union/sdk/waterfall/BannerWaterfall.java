/*
 * Drives a banner ad slot through an ordered list of waterfall sources, one source per loadNext
 * call. Each step runs on a private single-thread executor. It copies the head entry's sort
 * position, valid time and cpm into the shared slot, removes that entry, and hands the slot and
 * listener to a platform loader, with this object as the context. isExhausted turns true once the
 * list is empty. The list passed in is the one consumed, so the caller sees it shrink.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BannerWaterfall implements AdLoadContext {

    private UnionAdSlot slot;
    private UnionBannerAd.UnionBannerAdListener listener;
    private boolean cacheEnabled;
    /**
     * Vector methods are synchronized, which matters here because size() is read on the caller's
     * thread while get and remove run on the worker thread.
     */
    private Vector<AdSetting.Data.As.Wf.So> sources;
    private Handler mainHandler;
    private ExecutorService executor;

    public BannerWaterfall(UnionAdSlot slot, Vector<AdSetting.Data.As.Wf.So> sources, UnionBannerAd.UnionBannerAdListener listener, boolean cacheEnabled) {
        this.slot = slot;
        this.listener = listener;
        this.sources = sources;
        this.cacheEnabled = cacheEnabled;

        // A single worker thread runs loadNext steps one at a time. Two calls can therefore never
        // read and remove the same head of the sources list. The thread ends once idle for a
        // second, and a later step starts a new one.
        executor = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        ((ThreadPoolExecutor) executor).allowCoreThreadTimeOut(true);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Runs on the executor thread, not the main thread; value carries the error text handed to the
     * loadNext call that led here.
     */
    private void loadFromPlatform(String platform, String unitId, String value) {
        slot.setUnitId(unitId);
        if ("gdt".equals(platform)) {
            GdtAdLoader.loadBannerAd(slot, listener, this, value, cacheEnabled);
        } else {
            // Every platform other than gdt is loaded through tt
            AdInstallHelper.loadBannerAd(slot, listener, this, value, cacheEnabled);
        }
    }

    @Override
    public void onRewardVideo(List<String> imageUrls, UnionRewardVideoAd rewardVideoAd) {
    }

    @Override
    public void onFailed(String errorText) {
    }

    @Override
    public void loadNext(final String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        // An empty list ends the waterfall quietly: nothing is submitted and the listener is not
        // called.
        if (sources == null || sources.size() == 0) {
            return;
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                BLogger.d("UAD_BANNER_LOG", (slot.getRty_cn() >= 1 ? "重试 " : "") + "banner场景瀑布流请求列表长度： " + sources.size());
                String platform = sources.get(0).getId();
                String unitId = sources.get(0).getSi();
                BLogger.d("UAD_BANNER_LOG", Thread.currentThread().getName() + " banner场景瀑布流广告位 " + slot.getSlotId() + " 下一层：" + platform + " unitId:" + unitId + " sort:" + (sources.get(0).getPos())+" obj:"+BannerWaterfall.this.hashCode());
                slot.setAdCount(1);
                slot.setWf_sort(""+sources.get(0).getPos());
                slot.setWf_switch("1");
                slot.setValid_time(sources.get(0).getVt());
                slot.setCpm(sources.get(0).getCpm());
                // Removal comes after every field is read and before the load starts. For example,
                // with entries at pos 1, 2 and 3, the first call sets wf_sort to "1" and leaves
                // two entries. After the third call, isExhausted returns true.
                sources.remove(0);
                loadFromPlatform(platform, unitId, errorText);
            }
        });
    }

    /**
     * Bypasses both the sources list and the executor. It runs on the calling thread, resolves the
     * unit id from the slot id, and loads with a null context and cache flag true whatever
     * cacheEnabled holds. Only "__sdk__gdt" selects gdt, which also sets the app id and gets an
     * empty error text; any other value uses the tt unit.
     */
    @Override
    public void loadFallback(String platform, String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_BANNER_LOG", "banner广告位 " + slot.getSlotId() + " 用 " + platform + " 补余");
        slot.setAdCount(1);
        if ("__sdk__gdt".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            GdtAdLoader.loadBannerAd(slot, listener, null, "", true);
        } else {
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdInstallHelper.loadBannerAd(slot, listener, null, errorText, true);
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
