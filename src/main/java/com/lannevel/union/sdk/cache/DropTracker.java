package com.lannevel.union.sdk.cache;

import com.lannevel.union.sdk.report.AdEventReporter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts each unit's third-party errors in a row. Once a unit reaches its configured drop count
 * the drop is reported; clearAll reports every count and starts over.
 */
public class DropTracker {
    private static final Map<String, Integer> COUNTS = new ConcurrentHashMap<>();

    /**
     * Null ids are ignored. merge adds one atomically, so each concurrent error on a unit is
     * counted. The report carries the count reached, e.g. "u1:3", whenever AdErrorFilter accepts
     * that count.
     */
    public static void markDrop(String unitId) {
        if (unitId == null) {
            return;
        }
        int count = COUNTS.merge(unitId, 1, Integer::sum);
        if (AdErrorFilter.isDroppedByCount(count, unitId)) {
            AdEventReporter.reportAdDropInfo(unitId + ":" + count);
        }
    }

    /** The unit id when it has drops counted, else null. */
    public static String getDropInfo(String unitId) {
        return unitId != null && COUNTS.containsKey(unitId) ? unitId : null;
    }

    /**
     * A later markDrop on this unit starts counting again from 1.
     */
    public static void clearDrop(String unitId) {
        if (unitId != null) {
            COUNTS.remove(unitId);
        }
    }

    /**
     * Sends every "unit:count," pair as one string with a trailing comma, e.g. "a:2,b:1,", then
     * empties the counts. Nothing is sent when no unit has drops.
     */
    public static void clearAll() {
        if (!COUNTS.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, Integer> e : COUNTS.entrySet()) {
                sb.append(e.getKey()).append(':').append(e.getValue()).append(',');
            }
            COUNTS.clear();
            AdEventReporter.reportDropCountInfo(sb.toString());
        }
    }
}
