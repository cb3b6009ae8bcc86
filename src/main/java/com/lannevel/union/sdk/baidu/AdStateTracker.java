package com.lannevel.union.sdk.baidu;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.draw.AdInfo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the state of the latest ads: whether each was shown and how often it was clicked. A click on
 * an ad that was never shown is logged.
 */
public class AdStateTracker {
    private static final int MAX_ADS = 100;

    /** Per ad (its record's uuid): {shown 0/1, clicks}. */
    private static final Map<String, int[]> states = new LinkedHashMap<String, int[]>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, int[]> eldest) {
            return size() > MAX_ADS;
        }
    };

    /** isImpression: true for a show, false for a click. A null adInfo is ignored. */
    public static synchronized void trackState(AdInfo adInfo, boolean isImpression) {
        if (adInfo == null) {
            return;
        }
        int[] state = states.get(adInfo.getUuid());
        if (state == null) {
            state = new int[2];
            states.put(adInfo.getUuid(), state);
        }
        if (isImpression) {
            state[0] = 1;
        } else {
            state[1]++;
            if (state[0] == 0) {
                BLogger.e("UAD_LOG", "未曝光的广告被点击 source=" + adInfo.getSource() + " unitId=" + adInfo.getUnitId());
            }
        }
    }
}
