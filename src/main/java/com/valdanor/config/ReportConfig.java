package com.valdanor.config;

/**
 * Report settings: the connect timeout per ad and the endpoint render events are posted to.
 */
public class ReportConfig {

    private static final ReportConfig instance = new ReportConfig();

    /**
     * Volatile so a URL set on one thread is seen by any thread reading it later.
     */
    private volatile String reportUrl = ReportConstants.DEFAULT_REPORT_URL;

    private ReportConfig() {
    }

    public static ReportConfig getInstance() {
        return instance;
    }

    /**
     * No per-ad timeout is configured anywhere, so every ad gets the default.
     */
    public int getTimeout(String adId) {
        return ReportConstants.DEFAULT_TIMEOUT;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    /**
     * No check is made: null or an empty string is stored as given.
     */
    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }
}
