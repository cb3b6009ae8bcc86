/*
 * Reads per-ad-unit rules from the adx manager's settings to decide whether a unit has failed
 * often enough to be dropped and whether an error should be reported.
 */
package com.lannevel.union.sdk.cache;

import android.text.TextUtils;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.entity.AdSetting;

public class AdErrorFilter {

    public static boolean isDroppedByCount(int failureCount, String adUnitId) {
        AdSetting.Data.As.DropReplaceID droppedAd = AdTool.getAdTool().getAdxManager().getDropReplaceID(adUnitId);
        if (droppedAd == null) {
            return false;
        }
        // The threshold is inclusive: with dpCnt 3, a failureCount of 3 drops the unit and 2 does
        // not.
        if (failureCount >= droppedAd.getDpCnt()) {
            return true;
        }
        return false;
    }

    public static boolean shouldReportError(String adUnitId, int errorCode, String errorMessage) {
        AdSetting.Data.As.Ermr error = AdTool.getAdTool().getAdxManager().getReportErrorMsg(adUnitId);
        if (error == null) {
            // With no rule for the unit, only codes 20001 (with a non-empty message lacking a
            // fixed phrase), 109502 and 112001 are reported.
            return (errorCode == 20001 && !TextUtils.isEmpty(errorMessage) && !errorMessage.contains("设置了底价"))
                    || errorCode == 109502 || errorCode == 112001;
        }

        // Codes are matched as strings, so a configured "109502" matches errorCode 109502.
        if (error.getEr_cd() == null || error.getEr_cd().size() <= 0 || !error.getEr_cd().contains(errorCode + "")) {
            return false;
        }
        if (error.getEr_ms() == null || error.getEr_ms().size() <= 0) {
            return true;
        }
        // Any configured substring found in the message blocks the report; an empty message is
        // always reported.
        boolean shouldAllow = true;
        for (int i = 0; i < error.getEr_ms().size(); i++) {
            if (!TextUtils.isEmpty(errorMessage) && errorMessage.contains(error.getEr_ms().get(i))) {
                shouldAllow = false;
            }
        }
        return shouldAllow;
    }
}
