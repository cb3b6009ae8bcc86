/*
 * Holds the optional values of one render-event report and is filled through chained setters. Each
 * field starts at -1, which ReportManager.reportRenderEvent reads as "not set", so that parameter
 * is left out of the query string it builds.
 */
package com.valdanor.report;

public class RenderReportInfo {
    /**
     * -1 is the "absent" marker for every field here, so a real value of -1 can never be reported.
     */
    private int renderTime = -1;
    private int isRender = -1;
    private int isLandingPageLoad = -1;
    private int landingPageLoadTime = -1;
    private int isDeeplinkLoad = -1;

    public int getRenderTime() {
        return renderTime;
    }

    /**
     * Each setter returns this so several values can be set in one chained expression.
     */
    public RenderReportInfo setIsDeeplinkLoad(int isDeeplinkLoad) {
        this.isDeeplinkLoad = isDeeplinkLoad;
        return this;
    }

    public int getLandingPageLoadTime() {
        return landingPageLoadTime;
    }

    public int getIsDeeplinkLoad() {
        return isDeeplinkLoad;
    }

    public RenderReportInfo setIsLandingPageLoad(int isLandingPageLoad) {
        this.isLandingPageLoad = isLandingPageLoad;
        return this;
    }

    public int getIsRender() {
        return isRender;
    }

    public int getIsLandingPageLoad() {
        return isLandingPageLoad;
    }

    public RenderReportInfo setLandingPageLoadTime(int landingPageLoadTime) {
        this.landingPageLoadTime = landingPageLoadTime;
        return this;
    }

}
