package com.lannevel.adx.sdk.entity;

/**
 * The result of a price comparison: the source whose price the loss is reported with (empty when
 * nothing changes) and that price in yuan.
 */
public class BiddingReportData {
    private final String source;
    private final double reportCpm;

    /**
     * Nothing is checked, so a null source or a negative price is kept as given.
     */
    public BiddingReportData(String source, double reportCpm) {
        this.source = source;
        this.reportCpm = reportCpm;
    }

    public String getSource() { return source; }
    public double getReportCpm() { return reportCpm; }
}
