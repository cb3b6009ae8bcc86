/*
 * Immutable holder of three link lists (impression, win and expose), handed back by the getters as
 * the same list objects it received.
 */
package com.valdanor.model;

import java.util.List;

/**
 * The tracking links of an ad; any list may be null.
 */
public class TrackUrls {

    private final List<String> impressionUrls;
    private final List<String> winUrls;
    private final List<String> exposeUrls;

    /**
     * The lists are stored by reference, so a caller who changes them later changes what the
     * getters return.
     */
    public TrackUrls(List<String> impressionUrls, List<String> winUrls, List<String> exposeUrls) {
        this.impressionUrls = impressionUrls;
        this.winUrls = winUrls;
        this.exposeUrls = exposeUrls;
    }

    public List<String> getImpressionUrls() {
        return impressionUrls;
    }

    public List<String> getWinUrls() {
        return winUrls;
    }

    public List<String> getExposeUrls() {
        return exposeUrls;
    }
}
