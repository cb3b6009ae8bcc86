/*
 * Sends one ad request to the loader class that matches the AdTypeInfo's source tag, after copying
 * the info's unit id and valid time onto the slot. Reward and full-screen requests recognise five
 * tags ("ssp", "gdt", "tt", "ks", "vv"), while interstitial requests recognise only "ssp". Any
 * other tag, including a null source, fails at once through onError(-1, ...) and starts no load.
 * Each branch passes the empty string and forwards isCache unchanged, and the "ssp" branch passes
 * null where the others pass the caller's context.
 */
package com.lannevel.union.sdk.cache;

import com.lannevel.adx.sdk.entity.AdTypeInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.baidu.AdInstallHelper;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.baidu.GdtAdLoader;
import com.lannevel.union.sdk.baidu.KsAdLoader;
import com.lannevel.union.sdk.baidu.VvAdLoader;
import com.lannevel.union.sdk.waterfall.AdLoadContext;

/**
 * Loads one ad of a bidding, multi-tier or preload source from the network the AdTypeInfo names,
 * and answers the listener exactly once.
 */
public class AdLoader {

    public static void loadAd(UnionAdSlot slot, AdTypeInfo info, UnionRewardVideoAd.UnionRewardVideoAdListener listener,
                              AdLoadContext context, boolean isCache) {
        // The caller's slot is changed in place, so later requests that reuse the same slot object
        // still see this info's unit id and valid time unless they are reset.
        slot.setUnitId(info.getUnitId());
        slot.setValid_time(info.getValid_time());
        String source = info.getSource();
        if ("ssp".equals(source)) {
            // This branch drops the caller's AdLoadContext and passes null instead.
            BaiduAdHelper.loadRewardVideoAd(slot, listener, null, "", isCache);
        } else if ("gdt".equals(source)) {
            GdtAdLoader.loadRewardVideoAd(slot, listener, context, "", isCache);
        } else if ("tt".equals(source)) {
            AdInstallHelper.loadRewardVideoAd(slot, listener, context, "", isCache);
        } else if ("ks".equals(source)) {
            KsAdLoader.loadRewardVideoAd(slot, listener, context, "", isCache);
        } else if ("vv".equals(source)) {
            VvAdLoader.loadRewardVideoAd(slot, listener, context, "", isCache);
        } else {
            // An unknown or null source fails synchronously, on the caller's thread, with code -1.
            listener.onError(-1, "no reward loader for " + info.getSource());
        }
    }

    /**
     * Same dispatch as the reward overload, for full-screen listeners; Java picks the overload
     * from the listener's type.
     */
    public static void loadAd(UnionAdSlot slot, AdTypeInfo info, UnionFullScreenVideoAd.UnionFullScreenVideoAdListener listener,
                              AdLoadContext context, boolean isCache) {
        slot.setUnitId(info.getUnitId());
        slot.setValid_time(info.getValid_time());
        String source = info.getSource();
        if ("ssp".equals(source)) {
            BaiduAdHelper.loadFullScreenVideoAd(slot, listener, null, "", isCache);
        } else if ("gdt".equals(source)) {
            GdtAdLoader.loadFullScreenVideoAd(slot, listener, context, "", isCache);
        } else if ("tt".equals(source)) {
            AdInstallHelper.loadFullScreenVideoAd(slot, listener, context, "", isCache);
        } else if ("ks".equals(source)) {
            KsAdLoader.loadFullScreenVideoAd(slot, listener, context, "", isCache);
        } else if ("vv".equals(source)) {
            VvAdLoader.loadFullScreenVideoAd(slot, listener, context, "", isCache);
        } else {
            listener.onError(-1, "no full-screen loader for " + info.getSource());
        }
    }

    /**
     * This method has its own name instead of being an overload, and only the "ssp" tag loads;
     * every other tag fails with -1.
     */
    public static void loadInteractionAd(UnionAdSlot slot, AdTypeInfo info, UnionInteractionAd.UnionInteractionAdListener listener,
                                         AdLoadContext context, boolean isCache) {
        slot.setUnitId(info.getUnitId());
        slot.setValid_time(info.getValid_time());
        if ("ssp".equals(info.getSource())) {
            BaiduAdHelper.loadInteractionAd(slot, listener, null, "", isCache);
        } else {
            listener.onError(-1, "no interstitial loader for " + info.getSource());
        }
    }
}
