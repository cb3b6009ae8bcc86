package com.lannevel.adx.sdk.entity;

/** What AdLoader is asked to load: slot type, network, unit and valid time (minutes). */
public class AdTypeInfo {
    /**
     * st has a setter but no getter here, so it can only be written on this class.
     */
    private int st;
    private String unitId;
    /**
     * Valid time in minutes; 0 until setValid_time is called.
     */
    private int valid_time;
    private String source;

    public void setSt(int st) { this.st = st; }
    public String getUnitId() { return unitId; }
    public void setUnitId(String unitId) { this.unitId = unitId; }
    public int getValid_time() { return valid_time; }
    public void setValid_time(int valid_time) { this.valid_time = valid_time; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
