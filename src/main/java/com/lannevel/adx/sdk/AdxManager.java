package com.lannevel.adx.sdk;

import com.lannevel.adx.sdk.entity.AdSetting;
import com.lannevel.union.sdk.report.AdEventReporter;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the mediation's questions from the ad configuration (see {@link AdSetting} for its JSON).
 */
public class AdxManager {

    /** Told when the configuration has been read again. */
    public interface ConfigCallback {
        void onConfig(boolean ok);
    }

    private final String configJson;
    /**
     * Volatile and replaced whole, so a reader sees either the old setting or the new one, never a
     * mix.
     */
    private volatile AdSetting setting;

    public AdxManager(String configJson) throws JSONException {
        this.configJson = configJson;
        this.setting = AdSetting.parse(configJson);
    }

    private AdSetting.Data.As as() {
        // Reads setting on each call, so two calls during a reload may see different settings.
        return setting.getData().getAs();
    }

    /** The slot's waterfall setting; an empty one (no layers, all figures 0) when it has none. */
    private AdSetting.Data.As.Wf wf(long slotId) {
        // The first entry with a matching sid wins. A Wf without "sid" has sid 0.
        for (AdSetting.Data.As.Wf wf : as().getWf()) {
            if (wf.getSid() == slotId) {
                return wf;
            }
        }
        // A fresh object each time, so callers cannot change a shared default. Its units map is
        // empty, so getAdUnitId gives null.
        return new AdSetting.Data.As.Wf();
    }

    /** Reads the configuration again, reports the reload and tells the callback (null: nobody). */
    public void uploadConfig(ConfigCallback callback) {
        // A failed parse keeps the previous setting, and the reload is reported either way.
        boolean ok;
        try {
            setting = AdSetting.parse(configJson);
            ok = true;
        } catch (JSONException e) {
            ok = false;
        }
        AdEventReporter.reportReloadConfig();
        if (callback != null) {
            callback.onConfig(ok);
        }
    }

    /** The app id of a network ("gdt", "tt", "ks", "vv", "ssp"), or null. */
    public String getAppId(String network) {
        return as().getAppid().get(network);
    }

    /** The slot's default unit on a network, used by the waterfalls' fallback. */
    public String getAdUnitId(long slotId, String platform) {
        return wf(slotId).getUnits().get(platform);
    }

    /** The slot's waterfall layers, in a new list the caller may consume. */
    public List<AdSetting.Data.As.Wf.So> getSoList(long slotId) {
        // Copied so the caller can remove layers without touching the setting.
        return new ArrayList<>(wf(slotId).getSo());
    }

    /** The slot's timed bidding sources. */
    public List<AdSetting.Data.As.Wf.Bso> getBsoListNew(long slotId) {
        return new ArrayList<>(wf(slotId).getNbso());
    }

    /** The slot's multi-tier target price sources. */
    public List<AdSetting.Data.As.Wf.Bso> getDsoList(long slotId) {
        return new ArrayList<>(wf(slotId).getDso());
    }

    public int getLowestCpm(long slotId) {
        return wf(slotId).getLcpm();
    }

    public double getAvgCpm(long slotId) {
        return wf(slotId).getAcpm();
    }

    public boolean wfIsBf(long slotId) {
        return wf(slotId).isBf();
    }

    public int getWfReqCount(long slotId) {
        return wf(slotId).getRc();
    }

    public int getCacheSize(long slotId) {
        return wf(slotId).getCs();
    }

    public int getVivoMultiCacheSize(long slotId) {
        return wf(slotId).getVmcs();
    }

    /**
     * Slot ids are -1 when absent from the configuration.
     */
    public long getBiddingSlotId() { return as().getBidSid(); }
    public long getHighestSlotId() { return as().getHighSid(); }
    public long getOtherAdSlotId() { return as().getOtherSid(); }
    /**
     * Returns the setting's own list, not a copy.
     */
    public List<Long> getSlotIdBuff() { return as().getSidBuff(); }
    public String getIs_tf() { return as().getIs_tf(); }
    public boolean isForbidPerm() { return as().isForbidPerm(); }
    public double getLcpc() { return as().getLcpc(); }
    public int getLcnCount() { return as().getLcn(); }
    public double getLrqc() { return as().getLrqc(); }
    public long getHmpc() { return as().getHmpc(); }
    public int getBiddingCacheSize() { return as().getBcs(); }
    public int getNewBiddingCacheSize() { return as().getNbcs(); }
    public int getInterBiddingCacheSize() { return as().getIbcs(); }
    public int getBannerBiddingCacheSize() { return as().getBbcs(); }

    /** The timed bidding control, or null. */
    public AdSetting.Data.As.Brc getBiddingRequestControl() { return as().getBrc(); }

    /** The unit's drop rule, or null. */
    public AdSetting.Data.As.DropReplaceID getDropReplaceID(String adUnitId) {
        // The first rule for the unit wins. After parsing, ui is never null; it is "" when absent.
        for (AdSetting.Data.As.DropReplaceID d : as().getDrid()) {
            if (d.getUi().equals(adUnitId)) {
                return d;
            }
        }
        return null;
    }

    /** The unit's error-report rule, or null. */
    public AdSetting.Data.As.Ermr getReportErrorMsg(String adUnitId) {
        for (AdSetting.Data.As.Ermr e : as().getErmr()) {
            if (e.getUi().equals(adUnitId)) {
                return e;
            }
        }
        return null;
    }
}
