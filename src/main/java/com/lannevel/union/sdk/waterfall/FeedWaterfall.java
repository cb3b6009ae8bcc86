/*
 * Walks a feed ad slot through an ordered list of waterfall sources, consuming the head entry on
 * each loadNext call. A step sets adCount to 1, copies the entry's sort position, valid time and
 * cpm into the shared slot, and removes the entry. It then posts a main-thread load that sets the
 * platform's app id and unit id before calling the gdt, tt or ks loader, with this object as
 * context. loadFallback leaves the list alone and loads from a unit id resolved by slot id.
 * isExhausted is true once the list is empty.
 */
package com.lannevel.union.sdk.waterfall;

import android.os.Handler;
import android.os.Looper;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.AdUnionTool;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;

import java.util.List;

public class FeedWaterfall implements AdLoadContext {

    private UnionAdSlot slot;
    private UnionFeedAd.UnionFeedAdListener listener;
    private boolean cacheEnabled;
    private List<AdSetting.Data.As.Wf.So> sources;
    private Handler mainHandler;

    public FeedWaterfall(UnionAdSlot slot, List<AdSetting.Data.As.Wf.So> sources, UnionFeedAd.UnionFeedAdListener listener, boolean cacheEnabled) {
        this.slot = slot;
        this.listener = listener;
        this.sources = sources;
        this.cacheEnabled = cacheEnabled;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private void loadFromPlatform(final String platform, final String unitId, final String value) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Ids other than gdt, tt and ks fall through with no load. Only the gdt loader
                // receives value; tt and ks get an empty string.
                slot.setUnitId(unitId);
                if ("gdt".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
                    GdtAdLoader.loadFeedAd(slot, listener, FeedWaterfall.this, value, cacheEnabled);
                } else if ("tt".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
                    AdInstallHelper.loadFeedAd(slot, listener, FeedWaterfall.this, "", cacheEnabled);
                } else if("ks".equals(platform)) {
                    slot.setAppId(AdUnionTool.getAdTool().getAppId("ks"));
                    KsAdLoader.loadFeedAd(slot, listener, FeedWaterfall.this, "", cacheEnabled);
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
        BLogger.d("UAD_LOG", "信息流瀑布流串行请求列表长度： " + sources.size());
        String platform = sources.get(0).getId();
        String unitId = sources.get(0).getSi();
        BLogger.d("UAD_LOG", "瀑布流信息流广告位 " + slot.getSlotId() + " 用 " + platform + " 补余");
        slot.setAdCount(1);
        slot.setWf_sort("" + sources.get(0).getPos());
        slot.setWf_switch("1");
        slot.setValid_time(sources.get(0).getVt());
        slot.setCpm(sources.get(0).getCpm());
        // With sources at pos 5 and 8, the first call sets wf_sort to "5" and leaves one entry.
        // The second sets "8" and empties the list, after which loadNext does nothing.
        sources.remove(0);
        loadFromPlatform(platform, unitId, errorText);
    }

    @Override
    public void loadFallback(String platform, String errorText) {
        if (slot == null || listener == null) {
            return;
        }
        BLogger.d("UAD_LOG", "信息流广告位 " + slot.getSlotId() + " 用 " + platform
                + " 补余");
        slot.setAdCount(1);
        // Every branch sets both app id and unit id for its platform from the slot id and passes a
        // null context. For gdt, slot type 1 uses the four-argument loadFeedAd, while other types
        // use the five-argument form with cache flag true.
        if ("__sdk__gdt".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("gdt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "gdt"));
            if (slot.getSlotType() == 1) {
                GdtAdLoader.loadFeedAd(slot, listener, null, "");
            } else {
                GdtAdLoader.loadFeedAd(slot, listener, null, "", true);
            }
        } else if ("__sdk__ssp".equals(platform)) {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("ssp"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "ssp"));
            BaiduAdHelper.loadFeedAd2(slot, listener, null, errorText, true);
        } else {
            slot.setAppId(AdUnionTool.getAdTool().getAppId("tt"));
            slot.setUnitId(AdTool.getAdTool().getAdxManager().getAdUnitId(slot.getSlotId(), "tt"));
            AdInstallHelper.loadFeedAd(slot, listener, null, errorText, true);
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
