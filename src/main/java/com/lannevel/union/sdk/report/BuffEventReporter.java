/*
 * Builds a string map for each failed prefetch load and hands it to ReportHandler under one fixed
 * event name; the two methods differ only in where the slot fields come from.
 */
package com.lannevel.union.sdk.report;

import com.lannevel.adx.sdk.tracker.ReportHandler;
import com.lannevel.union.sdk.UnionAdSlot;

import java.util.HashMap;
import java.util.Map;

/** Load errors of buff (prefetch) requests, reported apart from live ones as "ad_buff_error". */
public class BuffEventReporter {

    public static void reportAdError(long slotId, String source, int code, String msg) {
        Map<String, String> map = new HashMap<>();
        // The long id is sent as its decimal text, e.g. 1024 becomes "1024".
        map.put("slot_id", String.valueOf(slotId));
        map.put("source", source);
        map.put("error_code", String.valueOf(code));
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_buff_error", map);
    }

    public static void reportSlotError(UnionAdSlot slot, String source, int code, String msg) {
        Map<String, String> map = new HashMap<>();
        // With a null slot the event is still sent, just without slot_id, unitId and cpm.
        if (slot != null) {
            map.put("slot_id", String.valueOf(slot.getSlotId()));
            map.put("unitId", slot.getUnitId());
            map.put("cpm", slot.getCpm());
        }
        map.put("source", source);
        map.put("error_code", String.valueOf(code));
        map.put("error_message", msg);
        ReportHandler.onEvent("ad_buff_error", map);
    }
}
