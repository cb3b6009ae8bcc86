/*
 * Holds one ad request's settings, built once through Builder and then adjusted through setters as
 * the request passes through loaders. clone gives a copy, so each waterfall step can get its own
 * slot without touching the original. isBiddingSlot, isHigh and isOtherAD compare slotId against
 * ids held by the started AdTool's manager, so they need AdTool started first.
 */
package com.lannevel.union.sdk;

import com.lannevel.adx.sdk.AdTool;

/**
 * One ad request: the slot, and the unit, network and waterfall step a loader is asked for.
 * wf_switch is "1" for a waterfall step, "2" for bidding and "3" for multi-tier.
 */
public class UnionAdSlot implements Cloneable {
    private long slotId;
    private String unitId;
    private String appId;
    private String appInfo;
    private String webInfo;
    private int template;
    private float expressViewWidth;
    private float expressViewHeight;
    private int screenType;
    /**
     * Prices are kept as text; cpm and rpm read "0" until set.
     */
    private String cpm = "0";
    private String rpm = "0";
    /**
     * Defaults to "1", the waterfall step; the other values are listed in the class comment.
     */
    private String wf_switch = "1";
    private String wf_sort = "0";
    private int valid_time;
    /**
     * Defaults to 1; the tt feed and draw loaders raise anything below 1 to 1 before asking the
     * network.
     */
    private int adCount = 1;
    /**
     * Set only by Builder.build, in epoch milliseconds; a clone keeps the time of the slot it was
     * copied from.
     */
    private long startFetchTime;
    private int req_count;
    private int rty_cn;
    private boolean is_force;
    private int slotType;
    private int scene;
    private String is_fs = "0";

    public long getSlotId() { return slotId; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppInfo() { return appInfo; }
    public String getWebInfo() { return webInfo; }
    public int getTemplate() { return template; }
    public float getExpressViewWidth() { return expressViewWidth; }
    public float getExpressViewHeight() { return expressViewHeight; }
    public int getScreenType() { return screenType; }
    public String getCpm() { return cpm; }
    public void setCpm(String cpm) { this.cpm = cpm; }
    public String getRpm() { return rpm; }
    public String getWf_switch() { return wf_switch; }
    public void setWf_switch(String wf_switch) { this.wf_switch = wf_switch; }
    public String getWf_sort() { return wf_sort; }
    public void setWf_sort(String wf_sort) { this.wf_sort = wf_sort; }
    /** Minutes a loaded ad stays valid in the cache. */
    public int getValid_time() { return valid_time; }
    public void setValid_time(int valid_time) { this.valid_time = valid_time; }
    public int getAdCount() { return adCount; }
    public void setAdCount(int adCount) { this.adCount = adCount; }
    public long getStartFetchTime() { return startFetchTime; }
    public int getReq_count() { return req_count; }
    public int getRty_cn() { return rty_cn; }
    public boolean isIs_force() { return is_force; }
    public int getSlotType() { return slotType; }
    public int getScene() { return scene; }
    public String getIs_fs() { return is_fs; }
    public void setIs_fs(String is_fs) { this.is_fs = is_fs; }

    /** The slot is the configured bidding pool slot. */
    public boolean isBiddingSlot() {
        return AdTool.getAdTool().getAdxManager().getBiddingSlotId() == slotId;
    }

    /** The slot is the configured high-price slot. */
    public boolean isHigh() {
        return AdTool.getAdTool().getAdxManager().getHighestSlotId() == slotId;
    }

    /** The slot is the configured "other ad" slot. */
    public boolean isOtherAD() {
        return AdTool.getAdTool().getAdxManager().getOtherAdSlotId() == slotId;
    }

    @Override
    public UnionAdSlot clone() throws CloneNotSupportedException {
        // The default copy takes every field, and since all fields are primitives or Strings,
        // changing a field on the copy never changes the original.
        return (UnionAdSlot) super.clone();
    }

    public static class Builder {
        /**
         * Each Builder fills one slot object and build returns that same object, so a second build
         * returns the same slot with a new start time, and setters called after build still change
         * it.
         */
        private final UnionAdSlot slot = new UnionAdSlot();

        public Builder setSlotId(long slotId) { slot.slotId = slotId; return this; }
        public Builder setUnitId(String unitId) { slot.unitId = unitId; return this; }
        public Builder setAdCount(int adCount) { slot.adCount = adCount; return this; }
        public Builder setScene(int scene) { slot.scene = scene; return this; }
        public Builder setRpm(String rpm) { slot.rpm = rpm; return this; }

        /** The fetch clock starts when the slot is built. */
        public UnionAdSlot build() {
            slot.startFetchTime = System.currentTimeMillis();
            return slot;
        }
    }
}
