package com.lannevel.union.sdk.baidu;

import com.lannevel.adx.sdk.tracker.report.util.BLogger;
import com.lannevel.union.sdk.draw.AdInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Remembers which of the latest ads were shown. A click on an ad that was never shown is logged. */
public class AdStateTracker {
    private static final int MAX_ADS = 100;

    /** The shown ads (their records' uuid), the latest MAX_ADS. */
    private static final Set<String> shown = Collections.newSetFromMap(new LinkedHashMap<String, Boolean>() {
        // The set keeps insertion order. Adding a 101st uuid drops the oldest, and adding a uuid
        // already present does not renew it. So a click on an ad shown more than 100 shows ago is
        // logged as never shown.
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > MAX_ADS;
        }
    });

    /** isImpression: true for a show, false for a click. A null adInfo is ignored. */
    public static synchronized void trackState(AdInfo adInfo, boolean isImpression) {
        if (adInfo == null) {
            return;
        }
        // Only a show adds the uuid. A click never does, so every click on an unshown ad is
        // logged.
        if (isImpression) {
            shown.add(adInfo.getUuid());
        } else if (!shown.contains(adInfo.getUuid())) {
            BLogger.e("UAD_LOG", "未曝光的广告被点击 source=" + adInfo.getSource() + " unitId=" + adInfo.getUnitId());
        }
    }
}
