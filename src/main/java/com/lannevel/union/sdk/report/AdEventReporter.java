/*
 * Turns ad lifecycle callbacks (fill, show, impression, click, reward, close, install, download,
 * timeouts, bidding and errors) into named events sent to ReportHandler.onEvent as string maps.
 * Most AdInfo-based events share buildParams, which flattens the ad plus device, proxy and
 * keyboard state into one map. Slot-request events are either reported at once by reportRealSlot
 * or buffered in the shared UnionAdManagerImpl.slotAdMap by cacheSlot, then flushed later by
 * reportRealSlotUnion, which also resets DropTracker. Fill and drop reports update DropTracker per
 * unit id, while impressions and clicks update AdStateTracker, and impressions in scene 3 update
 * the shared UnionAdManagerImpl.requestSeq counter. Several methods catch every exception so that
 * a failed report does not reach the ad flow that called it.
 */
package com.lannevel.union.sdk.report;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.adx.sdk.utils.DeviceInfo;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionBannerAd;
import com.lannevel.union.sdk.UnionFullScreenVideoAd;
import com.lannevel.union.sdk.UnionInteractionAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.UnionSplashAd;
import com.lannevel.union.sdk.baidu.AdStateTracker;
import com.lannevel.union.sdk.baidu.BaiduAdHelper;
import com.lannevel.union.sdk.cache.AdErrorFilter;
import com.lannevel.union.sdk.cache.DropTracker;
import com.lannevel.union.sdk.cache.UnionAdManagerImpl;
import com.lannevel.union.sdk.draw.AdInfo;
import com.lannevel.union.sdk.receiver.InstalledReceiver;
import com.lannevel.union.sdk.utils.JsonUtils;
import com.lannevel.union.sdk.utils.SoftKeyboardUtil;
import com.lannevel.union.sdk.utils.ViewUtils;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.qq.e.ads.rewardvideo.RewardVideoAD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 广告事件上报器
 * 负责广告各生命周期事件的数据上报
 */
public class AdEventReporter {

    /**
     * Marks a successful install with install_sr "1"; reportInstallFailed sends the same
     * ad_installed event with "0", so the two are told apart only by that field.
     */
    public static void reportInstalled(AdInfo adInfo) {
        Map<String, String> map = buildParams(adInfo);
        map.put("install_sr", "1");
        ReportHandler.onEvent("ad_installed", map);
    }

    /**
     * buildParams(null) returns an empty map, so this event carries only its name.
     */
    public static void reportReloadConfig() {
        ReportHandler.onEvent("ad_reload_config", buildParams(null));
    }

    /**
     * Shares the ad_error event name with reportSlotError; this form carries no unitId or cpm
     * because it has only a slot id, not a slot object.
     */
    public static void reportAdError(long slotId, String source, int code, String msg) {
        Map<String, String> map = buildParams(null);
        map.put("slot_id", String.valueOf(slotId));
        map.put("source", source);
        map.put("error_code", String.valueOf(code));
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_error", map);
    }

    /**
     * Builds its own map instead of using buildParams; with a null intent only pb_pg is sent, and
     * the type entry may hold null when the intent has no MIME type.
     */
    public static void reportPbStatus(Intent intent, String from) {
        Map<String, String> eventMap = new HashMap<>();
        if (intent != null && intent.getData() != null) {
            eventMap.put("dataUrl", intent.getData().toString());
        }
        if (intent != null) {
            eventMap.put("type", intent.getType());
        }
        eventMap.put("pb_pg", from);
        ReportHandler.onEvent("pb_status", eventMap);
    }

    /**
     * Flushes the slot requests buffered by cacheSlot as ad_real_slot_union events; a non-null
     * slot flushes only that slot's list, a null slot walks the whole shared map.
     */
    public static void reportRealSlotUnion(UnionAdSlot unionAdSlot) {
        try {
            if (unionAdSlot != null) {
                // Reports only when the slot has a non-empty buffered list; otherwise nothing is
                // sent for it, but DropTracker is still cleared after the try block.
                if (UnionAdManagerImpl.slotAdMap.containsKey(unionAdSlot.getSlotId())
                        && UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()) != null
                        && UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()).size() > 0) {
                    Map<String, String> map = new HashMap<>();
                    map.put("is_fs", unionAdSlot.getIs_fs());
                    map.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                    map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                    map.put("wf_switch", unionAdSlot.getWf_switch());
                    map.put("wf_sort", unionAdSlot.getWf_sort());
                    map.put("rty_cn", unionAdSlot.getRty_cn() + "");
                    // Unit ids are joined with a trailing comma, e.g. buffered units A and B give
                    // "A,B,".
                    StringBuilder unitIds = new StringBuilder();
                    if (UnionAdManagerImpl.slotAdMap.containsKey(unionAdSlot.getSlotId()) && UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()) != null) {
                        for (int i = 0; i < UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()).size(); i++) {
                            unitIds.append(UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()).get(i).getUnitId());
                            unitIds.append(",");
                        }
                    }
                    // The list is cleared only after a successful send, so the same requests are
                    // not reported again by a later flush.
                    if (!TextUtils.isEmpty(unitIds.toString())) {
                        map.put("unitId_list", unitIds.toString());
                        ReportHandler.onEvent("ad_real_slot_union", map);
                        UnionAdManagerImpl.slotAdMap.get(unionAdSlot.getSlotId()).clear();
                    }
                }
            } else {
                // 上报全部
                Map<String, String> map = new HashMap<>();
                StringBuilder unitIds = new StringBuilder();
                // In this branch the map and unitIds builder are created once outside the loop, so
                // entries are written into the same objects for each slot list visited.
                for (Map.Entry<Long, List<UnionAdSlot>> entry : UnionAdManagerImpl.slotAdMap.entrySet()) {
                    List<UnionAdSlot> slotList = entry.getValue();
                    if (slotList != null && slotList.size() > 0) {
                        long slotId = entry.getKey();
                        // Starts at "0" and is overwritten by each entry, so the reported is_fs is
                        // that of the last slot in the list.
                        String is_fs = "0";
                        for (int i = 0; i < slotList.size(); i++) {
                            unitIds.append(slotList.get(i).getUnitId());
                            unitIds.append(",");
                            is_fs = slotList.get(i).getIs_fs();
                        }
                        if (!TextUtils.isEmpty(unitIds.toString())) {
                            map.put("unitId_list", unitIds.toString());
                            map.put("slot_id", slotId + "");
                            map.put("is_fs", is_fs);
                            ReportHandler.onEvent("ad_real_slot_union", map);
                            // Empties the whole shared map, not just this slot's entry, right
                            // after a send.
                            UnionAdManagerImpl.slotAdMap.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while reading the shared map becomes an ad_real_slot_union_error event
            // carrying only the exception message.
            Map<String, String> map = new HashMap<>();
            map.put("errorMsg", e.getMessage());
            ReportHandler.onEvent("ad_real_slot_union_error", map);
        }
        //每次上报之后面清除底层丢包相关数据
        DropTracker.clearAll();
    }

    /**
     * Sends ad_slot only for a first attempt (rty_cn below 1) of a slot that is not bidding, not
     * high and not other; any other slot is silently ignored.
     */
    public static void reportSlot(UnionAdSlot unionAdSlot, String source) {
        if (unionAdSlot != null) {
            if (unionAdSlot.getRty_cn() < 1 && !unionAdSlot.isBiddingSlot() && !unionAdSlot.isHigh() && !unionAdSlot.isOtherAD()) {
                Map<String, String> map = new HashMap<>();
                map.put("is_fs", unionAdSlot.getIs_fs());
                map.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                map.put("ad_count", String.valueOf(unionAdSlot.getAdCount()));
                map.put("source", source);
                map.put("wf_switch", unionAdSlot.getWf_switch());
                map.put("wf_sort", unionAdSlot.getWf_sort());
                map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
                String cpm = unionAdSlot.getCpm();
                // For adx or ctest sources the rpm replaces cpm unless it is exactly "0"; e.g.
                // source "ADX", cpm "30", rpm "45" reports "45", while rpm "0" keeps "30".
                // reportRealSlot applies the same rule.
                if (("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) && !"0".equals(unionAdSlot.getRpm())) {
                    cpm = unionAdSlot.getRpm();
                }
                map.put("cpm", cpm);
                map.put("req_count", "" + unionAdSlot.getReq_count());
                ReportHandler.onEvent("ad_slot", map);
            }
        }
    }

    public static void reportSlotCount(UnionAdSlot slot, String expart, int code) {

    }

    /**
     * Starts from the empty buildParams(null) map; slot_id, unitId and cpm are added only when a
     * slot is given, the error fields always.
     */
    public static void reportSlotError(UnionAdSlot unionAdSlot, String source, int code, String msg) {
        Map<String, String> map = buildParams(null);
        if (unionAdSlot != null) {
            map.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
            map.put("unitId", unionAdSlot.getUnitId());
        }
        map.put("source", source);
        map.put("error_code", String.valueOf(code));
        map.put("error_message", msg);
        if (unionAdSlot != null) {
            map.put("cpm", unionAdSlot.getCpm());
        }
        ReportHandler.onEvent("ad_error", map);
    }

    /**
     * Decides whether a slot request is buffered for a later reportRealSlotUnion flush or reported
     * at once; any exception is swallowed and nothing is sent.
     */
    public static void cacheSlot(UnionAdSlot slot, String source, boolean show) {
        if (slot != null) {
            try {
                // Buffering happens only when show is true and wf_switch is neither "2" nor "3";
                // every other case goes straight to reportRealSlot.
                if (show && !"2".equals(slot.getWf_switch()) && !"3".equals(slot.getWf_switch())) {
                    if (UnionAdManagerImpl.slotAdMap.containsKey(slot.getSlotId()) && UnionAdManagerImpl.slotAdMap.get(slot.getSlotId()) != null) {
                        // Later entries for an existing list are stored as clones, while the first
                        // entry that creates the list is stored as the caller's own object.
                        UnionAdManagerImpl.slotAdMap.get(slot.getSlotId()).add(slot.clone());
                    } else {
                        List<UnionAdSlot> unionAdSlots = new ArrayList<>();
                        unionAdSlots.add(slot);
                        UnionAdManagerImpl.slotAdMap.put(slot.getSlotId(), unionAdSlots);
                    }
                } else {
                    reportRealSlot(slot, source);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * A fill means the unit delivered, so its DropTracker drop record is cleared after the ad_fill
     * event is sent.
     */
    public static void reportFill(AdInfo adInfo) {
        ReportHandler.onEvent("ad_fill", buildParams(adInfo));
        if (adInfo != null) {
            DropTracker.clearDrop(DropTracker.getDropInfo(adInfo.getUnitId()));
        }
    }

    /**
     * exposure_time is passed through as given; no unit is applied here.
     */
    public static void reportExposure(AdInfo adInfo, long exposureTime) {
        Map<String, String> map = buildParams(adInfo);
        map.put("exposure_time", String.valueOf(exposureTime));
        ReportHandler.onEvent("ad_exposure", map);
    }


    /**
     * rewardType carries the reward amount, and the Bundle is serialized to JSON through JsonUtils
     * into extraInfo; reportRewardAdvanced builds the same map under a different event name.
     */
    public static void reportReward(AdInfo adInfo, long exposureTime, boolean rewardVerify, int rewardAmount, Bundle bundle) {
        Map<String, String> map = buildParams(adInfo);
        map.put("exposureTime", exposureTime + "");
        map.put("rewardType", rewardAmount + "");
        map.put("rewardVerify", rewardVerify + "");
        map.put("extraInfo", JsonUtils.getJson(bundle));
        ReportHandler.onEvent("ad_reward", map);
    }

    /**
     * 上报老的reward事件
     *
     * @param exposureTime   曝光时间
     * @param rewardVerified 奖励是否验证
     * @param amount         奖励数量
     * @param name           奖励名称
     * @param code           error_code
     * @param msg            error_message
     */
    public static void reportOldReward(AdInfo adInfo, long exposureTime, boolean rewardVerified, int amount, String name, int code,
                                       String msg) {
        Map<String, String> map = buildParams(adInfo);
        map.put("exposureTime", exposureTime + "");
        map.put("rewardAmount", amount + "");
        map.put("rewardVerify", rewardVerified + "");
        // Concatenating with "" turns a null name into the text "null" instead of a missing value.
        map.put("rewardName", name + "");
        map.put("errorCode", code + "");
        map.put("errorMsg", msg);
        ReportHandler.onEvent("ad_old_reward", map);
    }

    /**
     * 上报未展示事件
     *
     * @param source 来源
     */
    public static void reportNoShow(AdInfo adInfo, String source) {
        // Does not use buildParams, so only source and, when an ad is given, slot_id are sent.
        Map<String, String> map = new HashMap<>();
        map.put("source", source);
        if (adInfo != null) {
            map.put("slot_id", String.valueOf(adInfo.getSlotId()));
        }
        ReportHandler.onEvent("ad_no_show", map);
    }

    /**
     * gdt激励视频
     * 广告有效时不上报
     */
    public static void reportGdtNoShow(RewardVideoAD rewardVideoAd) {
        // A valid cached ad needs no report, so only a null or invalid ad produces ad_no_show.
        if (rewardVideoAd != null && rewardVideoAd.isValid()) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("source", "gdt");
        // With a null ad the event carries only source "gdt"; otherwise validity, eCPM and network
        // name come from the SDK object.
        if (rewardVideoAd != null) {
            map.put("isValid", rewardVideoAd.isValid() + "");
            map.put("ecpm", rewardVideoAd.getECPM() + "");
            map.put("adNetWorkName", rewardVideoAd.getAdNetWorkName() + "");
        }
        ReportHandler.onEvent("ad_no_show", map);
    }

    /**
     * Resolves the AdInfo from whichever wrapper type is passed and copies the wrapper's cache
     * time into it before reporting; the type checks are separate ifs, and any exception skips the
     * event entirely.
     */
    public static void reportShowTimeout(Object object) {
        AdInfo adInfo = null;
        try {
            if (object != null && object instanceof UnionRewardVideoAd) {
                adInfo = ((UnionRewardVideoAd) object).getAdInfo();
                adInfo.setCacheTime(((UnionRewardVideoAd) object).getCacheTime());
                BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId() + " source:" + adInfo.getSource() + " cpm:" + adInfo.getCpm() + " unitId:" + adInfo.getUnitId() + " cacheTime:" + adInfo.getCacheTime());
            }
            if (object != null && object instanceof UnionSplashAd) {
                adInfo = ((UnionSplashAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionSplashAd) object).getCacheTime());
            }
            if (object != null && object instanceof UnionFullScreenVideoAd) {
                adInfo = ((UnionFullScreenVideoAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionFullScreenVideoAd) object).getCacheTime());
            }
            // An AdInfo passed directly keeps its own cache time, since there is no wrapper to
            // copy it from.
            if (object != null && object instanceof AdInfo) {
                adInfo = (AdInfo) object;
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
            }
            // With an object of an unrecognized type or null, adInfo stays null and the event goes
            // out with an empty map.
            ReportHandler.onEvent("ad_show_timeout", buildParams(adInfo));
        } catch (Exception e) {

        }
    }

    public static void reportPbStart(String from) {
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("pb_pg", from);
        ReportHandler.onEvent("pb_start", eventMap);
    }

    /**
     * init_success is the caller's int rendered as text; no meaning is assigned here.
     */
    public static void reportInit(String source, int success, String msg) {
        Map<String, String> params = buildParams(null);
        params.put("source", source);
        params.put("init_success", String.valueOf(success));
        params.put("error_message", msg);
        ReportHandler.onEvent("ad_init", params);
    }

    /**
     * Sends the caller-named event with the winner's full params plus the loser's price and
     * identity; the loser's shape decides which fields are added.
     */
    public static void reportBiddingCompare(String bidding_source, long slot_id, AdInfo winInfo, Object loseObj, String event) {
        Map<String, String> map = buildParams(winInfo);
        map.put("slot_id", slot_id + "");
        map.put("third_bidding_source", bidding_source);
        try {
            if (loseObj == null) {
                // With no losing ad the comparison price is the slot's average cpm from the ADX
                // manager.
                map.put("compare_cpm", "" + AdTool.getAdTool().getAdxManager().getAvgCpm(slot_id));
            } else if (loseObj instanceof UnionRewardVideoAd) {
                int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionRewardVideoAd) loseObj).getAdInfo().getSlotId());
                // When the loser's cpm is "1" or empty (the only strings "1" ends with) and the
                // slot's lowest cpm is positive, that lowest cpm is used instead; e.g. cpm "1"
                // with lowest 20 reports "20", cpm "35" reports "35".
                map.put("compare_cpm", ("1".endsWith(((UnionRewardVideoAd) loseObj).getAdInfo().getCpm()) && lowestCpm > 0) ? lowestCpm + "" : ((UnionRewardVideoAd) loseObj).getAdInfo().getCpm());
                map.put("compare_unitId", ((UnionRewardVideoAd) loseObj).getAdInfo().getUnitId());
                map.put("compare_source", ((UnionRewardVideoAd) loseObj).getAdInfo().getSource());
                map.put("compare_cpm_create", ((UnionRewardVideoAd) loseObj).getAdInfo().getCpmCreate());
                map.put("compare_source_create", ((UnionRewardVideoAd) loseObj).getAdInfo().getSourceCreate());
            } else if (loseObj instanceof UnionInteractionAd) {
                int lowestCpm = AdTool.getAdTool().getAdxManager().getLowestCpm(((UnionInteractionAd) loseObj).getAdInfo().getSlotId());
                map.put("compare_cpm", ("1".endsWith(((UnionInteractionAd) loseObj).getAdInfo().getCpm()) && lowestCpm > 0) ? lowestCpm + "" : ((UnionInteractionAd) loseObj).getAdInfo().getCpm());
                map.put("compare_unitId", ((UnionInteractionAd) loseObj).getAdInfo().getUnitId());
                map.put("compare_source", ((UnionInteractionAd) loseObj).getAdInfo().getSource());
            } else if (loseObj instanceof UnionSplashAd) {
                // Splash and banner losers report their cpm as is, with no lowest-cpm substitution
                // and no create fields.
                map.put("compare_cpm", ((UnionSplashAd) loseObj).getAdInfo().getCpm());
                map.put("compare_unitId", ((UnionSplashAd) loseObj).getAdInfo().getUnitId());
                map.put("compare_source", ((UnionSplashAd) loseObj).getAdInfo().getSource());
            } else if (loseObj instanceof UnionBannerAd) {
                map.put("compare_cpm", ((UnionBannerAd) loseObj).getAdInfo().getCpm());
                map.put("compare_unitId", ((UnionBannerAd) loseObj).getAdInfo().getUnitId());
                map.put("compare_source", ((UnionBannerAd) loseObj).getAdInfo().getSource());
            }
        } catch (Exception e) {

        }
        // Sent even when reading the loser failed, so the event may lack compare fields but still
        // carries the winner's data.
        ReportHandler.onEvent(event, map);
    }

    /**
     * Uses slotId and errName keys, unlike the slot_id style used by the other events.
     */
    public static void reportThirdBiddingError(String source, long slot_id, String errorName, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("msg", msg);
        map.put("slotId", slot_id + "");
        map.put("errName", errorName);
        map.put("third_bidding_source", source);
        ReportHandler.onEvent("third_bidding_error", map);
    }

    /**
     * The event name comes from the caller as type; placement_id and unitId both hold the slot's
     * unit id, and nothing is sent for a null slot.
     */
    public static void reportBidding(String type, UnionAdSlot unionAdSlot, String source, BidResponsed bidResponsed, String errName) {
        if (unionAdSlot != null) {
            Map<String, String> map = new HashMap<>();
            map.put("slot_id", unionAdSlot.getSlotId() + "");
            map.put("placement_id", unionAdSlot.getUnitId());
            map.put("unitId", unionAdSlot.getUnitId());
            map.put("ad_count", unionAdSlot.getAdCount() + "");
            map.put("source", source);
            // Price, bid id and token are added only when a bid response exists, e.g. absent on a
            // failed bid.
            if (bidResponsed != null) {
                map.put("cpm", bidResponsed.getPrice());
                map.put("bid_id", bidResponsed.getBidId());
                map.put("bid_token", bidResponsed.getBidToken());
            }
            map.put("wf_switch", unionAdSlot.getWf_switch());
            map.put("wf_sort", unionAdSlot.getWf_sort());
            map.put("rty_cn", unionAdSlot.getRty_cn() + "");
            // bidding_error is present only for a non-empty error name, so success and failure
            // reports differ by this key.
            if (!TextUtils.isEmpty(errName)) {
                map.put("bidding_error", errName);
            }
            ReportHandler.onEvent(type, map);
        }
    }

    /**
     * 上报gdt广告有效性检测结果
     */
    public static void reportIsValid(boolean valid, AdInfo adInfo) {
        // Source is fixed to "gdt"; the unit and slot ids are added only when an AdInfo is given.
        Map<String, String> map = new HashMap<>();
        map.put("source", "gdt");
        map.put("isValid", valid + "");
        if (adInfo != null) {
            map.put("unit_id", adInfo.getUnitId());
            map.put("slot_id", adInfo.getSlotId() + "");
        }
        ReportHandler.onEvent("ad_isValid", map);
    }

    /**
     * 上报广告超时事件
     */
    public static void reportTimeover(AdInfo adInfo) {
        // Carries only the standard buildParams fields, empty when adInfo is null.
        ReportHandler.onEvent("ad_timeover", buildParams(adInfo));
    }

    public static void reportBidTimeWin(AdInfo adInfo) {
        // A null adInfo makes the log line throw before the send; the exception is swallowed, so
        // no event goes out in that case.
        try {
            BLogger.d("UAD_BIDDING_CACHE_LOG","biddingTimeWin：cpm=" + adInfo.getCpm());
            ReportHandler.onEvent("ad_bid_time_win", buildParams(adInfo));
        } catch (Exception e) {

        }
    }

    public static void reportInstallFailed(AdInfo adInfo) {
        Map<String, String> map = buildParams(adInfo);
        map.put("install_sr", "0");
        ReportHandler.onEvent("ad_installed", map);
    }

    public static void reportInstallStart(AdInfo adInfo) {
        ReportHandler.onEvent("ad_install_start", buildParams(adInfo));
    }

    /**
     * Download start and finish are reported as separate events with the same buildParams fields.
     */
    public static void reportDownloadStart(AdInfo adInfo) {
        ReportHandler.onEvent("ad_download_start", buildParams(adInfo));
    }

    public static void reportDownloadFinished(AdInfo adInfo) {
        ReportHandler.onEvent("ad_download_finished", buildParams(adInfo));
    }

    public static void reportSkip(AdInfo adInfo) {
        ReportHandler.onEvent("ad_skip", buildParams(adInfo));
    }

    /**
     * Reports the impression, then records it in AdStateTracker with true, where reportClick
     * passes false.
     */
    public static void reportImpress(AdInfo adInfo) {
        ReportHandler.onEvent("ad_impress", buildParams(adInfo));
        AdStateTracker.trackState(adInfo, true);
        // Only scene 3 impressions update the low-cpm counter, add the reward view tips and pass
        // the ad to BaiduAdHelper.
        if (adInfo != null && adInfo.getScene() == 3) {
            checkRetryCpm(adInfo);
            ViewUtils.addRewardViewTips();
            BaiduAdHelper.reportAdInfo(adInfo);
        }
    }

    /**
     * Sends an empty map; the event name alone records the click.
     */
    public static void reportDialogDownloadClick() {
        ReportHandler.onEvent("ad_dialog_download_btn_click", new HashMap<>());
    }

    /**
     * Reports one slot request as ad_real_slot right away; this is the path cacheSlot takes when
     * it does not buffer.
     */
    public static void reportRealSlot(UnionAdSlot slot, String source) {
        if (slot != null) {
            Map<String, String> performMap = new HashMap<>();
            performMap.put("is_fs", slot.getIs_fs());
            performMap.put("slot_id", String.valueOf(slot.getSlotId()));
            performMap.put("unitId", slot.getUnitId());
            performMap.put("ad_count", String.valueOf(slot.getAdCount()));
            performMap.put("source", source);
            performMap.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());

            String cpm = slot.getCpm();
            if (("adx".equalsIgnoreCase(source) || "ctest".equalsIgnoreCase(source)) && !"0".equals(slot.getRpm())) {
                cpm = slot.getRpm();
            }
            performMap.put("cpm", cpm);
            performMap.put("wf_switch", slot.getWf_switch());
            performMap.put("wf_sort", slot.getWf_sort());
            performMap.put("rty_cn", slot.getRty_cn() + "");
            ReportHandler.onEvent("ad_real_slot", performMap);
        }
    }


    /**
     * Reports a third-party failure as a drop only when AdErrorFilter accepts it; the event name
     * ad_drop_thrid is spelled this way and must stay so for consumers that match on it.
     */
    public static void reportDropThird(UnionAdSlot unionAdSlot, String source, int code, String msg) {
        try {
            String unitId = unionAdSlot != null ? unionAdSlot.getUnitId() : null;
            // unitId may be null when no slot is given, and is passed to the filter and
            // DropTracker as is.
            if (AdErrorFilter.shouldReportError(unitId, code, msg)) {
                Map<String, String> map = buildParams(null);
                if (unionAdSlot != null) {
                    map.put("slot_id", String.valueOf(unionAdSlot.getSlotId()));
                    map.put("unitId", unionAdSlot.getUnitId());
                    map.put("cpm", unionAdSlot.getCpm());
                }
                map.put("source", source);
                map.put("error_code", String.valueOf(code));
                map.put("error_message", msg);
                ReportHandler.onEvent("ad_drop_thrid", map);
                // A reported drop is recorded against the unit so later fills or non-drop errors
                // can clear it.
                DropTracker.markDrop(unitId);
            } else {
                //这个非丢包错误,不继续丢包缓存逻辑,直接清零
                DropTracker.clearDrop(unitId);
            }
        } catch (Exception e) {

        }
    }

    /**
     * bx_info and ad_online_status are added only when present, so empty strings never appear as
     * values.
     */
    public static void reportShow(AdInfo adInfo) {
        Map<String, String> map = buildParams(adInfo);
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getBxInfo())) {
            map.put("bx_info", adInfo.getBxInfo());
        }
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getAdOnlineStatus())) {
            map.put("ad_online_status", adInfo.getAdOnlineStatus());
        }
        ReportHandler.onEvent("ad_show", map);
    }


    /**
     * Same fields as reportReward under the ad_reward_advanced name.
     */
    public static void reportRewardAdvanced(AdInfo adInfo, long exposureTime, boolean rewardVerify, int rewardAmount, Bundle bundle) {
        Map<String, String> map = buildParams(adInfo);
        map.put("exposureTime", exposureTime + "");
        map.put("rewardType", rewardAmount + "");
        map.put("rewardVerify", rewardVerify + "");
        map.put("extraInfo", JsonUtils.getJson(bundle));
        ReportHandler.onEvent("ad_reward_advanced", map);
    }

    /**
     * Like reportShowTimeout but as one else-if chain that also accepts interaction and banner
     * ads; an AdInfo passed directly keeps its own cache time and any exception drops the event.
     */
    public static void reportCacheTimeout(Object object) {
        AdInfo adInfo = null;
        try {
            if (object != null && object instanceof UnionRewardVideoAd) {
                adInfo = ((UnionRewardVideoAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionRewardVideoAd) object).getCacheTime());
            } else if (object != null && object instanceof UnionSplashAd) {
                adInfo = ((UnionSplashAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionSplashAd) object).getCacheTime());
            } else if (object != null && object instanceof UnionFullScreenVideoAd) {
                adInfo = ((UnionFullScreenVideoAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionFullScreenVideoAd) object).getCacheTime());
            } else if (object != null && object instanceof AdInfo) {
                adInfo = (AdInfo) object;
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
            } else if (object != null && object instanceof UnionInteractionAd) {
                adInfo = ((UnionInteractionAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionInteractionAd) object).getCacheTime());
            } else if (object != null && object instanceof UnionBannerAd) {
                adInfo = ((UnionBannerAd) object).getAdInfo();
                if(adInfo != null) {
                    BLogger.d("UAD_LOG", "缓存广告过期，slot_id:" + adInfo.getSlotId());
                }
                adInfo.setCacheTime(((UnionBannerAd) object).getCacheTime());
            }
            // An unmatched or null object leaves adInfo null, so the event is sent with an empty
            // map.
            ReportHandler.onEvent("ad_cache_timeout", buildParams(adInfo));
        } catch (Exception e) {

        }
    }

    /**
     * The drop string is forwarded unparsed under dropInfo; reportDropCountInfo does the same
     * under dropCountInfo.
     */
    public static void reportAdDropInfo(String dropString) {
        try {
            BLogger.d("UAD_LOG","reportAdDropInfo：dropString=" + dropString);
            HashMap<String, String> map = new HashMap<>();
            map.put("dropInfo", dropString);
            ReportHandler.onEvent("ad_drop_info", map);
        } catch (Exception e) {

        }
    }

    public static void reportComplete(AdInfo adInfo) {
        ReportHandler.onEvent("ad_complete", buildParams(adInfo));
    }

    /**
     * Builds the shared payload for AdInfo-based events; a null adInfo yields an empty map, which
     * callers then extend with their own keys.
     */
    private static Map<String, String> buildParams(AdInfo adInfo) {
        Map<String, String> map = new HashMap<>();
        if (adInfo != null) {
            map.put("is_fs", adInfo.getIsFs());
            map.put("slot_id", String.valueOf(adInfo.getSlotId()));
            map.put("source", adInfo.getSource());
            map.put("uuid", adInfo.getUuid());
            map.put("is_force", adInfo.getIsForce() + "");
            map.put("unitId", adInfo.getUnitId());
            map.put("scene", String.valueOf(adInfo.getScene()));
            map.put("origin", adInfo.getOrigin());
            map.put("app_info", adInfo.getAppInfo());
            map.put("web_info", adInfo.getWebInfo());
            map.put("download_pkg_name", adInfo.getDownloadPkgName());
            map.put("download_app_name", adInfo.getDownloadAppName());
            map.put("link", adInfo.getLink());
            map.put("title", adInfo.getTitle());
            map.put("is_app", String.valueOf(adInfo.isApp()));
            map.put("video_duration", String.valueOf(adInfo.getVideoDuration()));
            map.put("img", adInfo.getImg());
            map.put("video", adInfo.getVideo());
            map.put("type", String.valueOf(adInfo.getType()));
            map.put("ecpm", String.valueOf(adInfo.getEcpm()));
            map.put("ecpm_level", adInfo.getEcpmLevel());
            map.put("wf_sort", adInfo.getWfSort());
            map.put("wf_switch", adInfo.getWfSwitch());
            map.put("cpm", adInfo.getCpm());
            map.put("req_count", adInfo.getReqCount() + "");
            map.put("cache_time", adInfo.getCacheTime());
            map.put("app_category_name", adInfo.getAppCategoryName());
            map.put("demoUrl", adInfo.getDemoUrl());
            map.put("ad_company", adInfo.getAdCompany());
            // Proxy state is read live from the SDK context, while the device flags further down
            // are read from static DeviceInfo fields.
            map.put("wifi_proxy", DeviceInfo.getWifiProxy(AdTool.getAdTool().getContext()) + "");
            // resp_time is omitted when zero or negative, so its absence means no response time
            // was recorded.
            if (adInfo.getRespTime() > 0) {
                map.put("resp_time", adInfo.getRespTime() + "");
            }
            // ymb_source is added only for the ymb source, compared case-insensitively.
            if ("ymb".equalsIgnoreCase(adInfo.getSource())) {
                map.put("ymb_source", adInfo.getYmbSource());
            }
            map.put("rty_cn", adInfo.getRtyCn() + "");
            map.put("request_id", adInfo.getRequestId());
            map.put("tag_id", adInfo.getTagId());
            map.put("is_high_ad", adInfo.isHighAd() + "");
            map.put("origin_slotId", adInfo.getOriginSlotId() + "");
            map.put("ad_cache_num", adInfo.getAdCacheNum() + "");
            map.put("isUserUsbDebug", DeviceInfo.isUserUsbDebug + "");
            map.put("serviceCounts", DeviceInfo.serviceCounts + "");
            map.put("isHook", DeviceInfo.isHook + "");
            map.put("isEmulator", DeviceInfo.isEmulator + "");
            map.put("isRunningInVirtualApk", DeviceInfo.isRunningInVirtualApk + "");
            map.put("isWifiProxy", DeviceInfo.isWifiProxy + "");
            map.put("isVPN", DeviceInfo.isVPN + "");
            map.put("isXposedExistAndDisableIt", DeviceInfo.isXposedExistAndDisableIt + "");
            map.put("isRoot", DeviceInfo.isRoot + "");
            map.put("is_tf", AdTool.getAdTool().getAdxManager().getIs_tf());
            map.put("gdt_ad_type", adInfo.getGdtAdType() + "");
            map.put("pro_type", adInfo.getProType() + "");
            // Reflects the shared high-value-user flag at send time, not at load time.
            map.put("is_hu", UnionAdManagerImpl.isHighValueUser + "");
            map.put("show_keyboard_num", SoftKeyboardUtil.getInstance().getShowKeyboardNum() + "");
            map.put("show_keyboard_num_2", SoftKeyboardUtil.getInstance().getShowKeyboardNum2() + "");
            map.put("show_keyboard_height", SoftKeyboardUtil.getInstance().getShowKeyboardNum2() + "");
        }
        return map;
    }

    /**
     * Shares the ad_reward event name with reportReward but sends only the buildParams fields,
     * without exposure or reward values.
     */
    public static void reportRewardEvent(AdInfo adInfo) {
        ReportHandler.onEvent("ad_reward", buildParams(adInfo));
    }

    /**
     * Queues the ad's download package with InstalledReceiver before sending ad_click, so a later
     * install can be matched back to this ad.
     */
    public static void reportClick(AdInfo adInfo) {
        Map<String, String> map = buildParams(adInfo);

        if (adInfo != null) {
            String pkgName = adInfo.getDownloadPkgName();
            Log.d("UAD_LOG", "点击了广告,准备加入安装队列 " + pkgName);
            InstalledReceiver.enqueueInstall(pkgName, adInfo);

        }
        ReportHandler.onEvent("ad_click", map);
        // Records the click in AdStateTracker with false, after the click event has been sent.
        AdStateTracker.trackState(adInfo, false);
    }

    /**
     * Sends an empty map; only the event name is recorded.
     */
    public static void reportBlackWifiList() {
        Map<String, String> map = new HashMap<>();
        ReportHandler.onEvent("black_wifi_list", map);
    }

    /**
     * Same payload as reportFill but without clearing the DropTracker record.
     */
    public static void reportFillSame(AdInfo adInfo) {
        // 上报相同填充事件
        ReportHandler.onEvent("ad_fill_same", buildParams(adInfo));
    }

    public static void reportDropCountInfo(String dropString) {
        try {
            BLogger.d("UAD_LOG","reportAdDropCountInfo：dropString=" + dropString);
            HashMap<String, String> map = new HashMap<>();
            map.put("dropCountInfo", dropString);
            ReportHandler.onEvent("ad_drop_count_info", map);
        } catch (Exception e) {

        }
    }

    /**
     * Carries only the standard buildParams fields.
     */
    public static void reportClose(AdInfo adInfo) {
        ReportHandler.onEvent("ad_close", buildParams(adInfo));
    }

    // 统计cpm连续不高于lcpc的次数,高于时清零
    private static void checkRetryCpm(AdInfo adInfo) {
        // Updates the shared UnionAdManagerImpl.requestSeq; with lcpc 50, cpm "40" adds one and
        // cpm "60" resets it to 0, an lcpc of 0 leaves it untouched, and a non-numeric cpm throws
        // and is swallowed with no change.
        try {
            BLogger.d("UAD_RETRY_CPM_LOG", adInfo.getSlotId() + "  cpm " + adInfo.getCpm() + " 上一次cpm<=50累计次数为 " + UnionAdManagerImpl.requestSeq);
            if (AdTool.getAdTool().getAdxManager().getLcpc() == 0d) {
                return;
            }
            if (Double.parseDouble(adInfo.getCpm()) <= AdTool.getAdTool().getAdxManager().getLcpc()) {
                UnionAdManagerImpl.requestSeq++;
            } else {
                UnionAdManagerImpl.requestSeq = 0;
            }
            BLogger.d("UAD_RETRY_CPM_LOG", " 当前cpm<=50累计次数  " + UnionAdManagerImpl.requestSeq);
        } catch (Exception e) {

        }
    }
}
