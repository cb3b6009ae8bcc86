/*
 * Tests how AdErrorFilter decides which load errors get reported and when a unit counts as
 * dropped, and how AdEventReporter counts drop events per unit. The configuration gives unit u1 an
 * error rule and a drop count, and gives u2 neither, so the u2 cases show the behaviour with no
 * unit entry. Each test gets a fresh UnionTestSupport, which means empty caches and an empty
 * report server, and stops that server afterwards.
 */
package com.lannevel.union.sdk.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.report.AdEventReporter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdErrorFilterTest {
    private UnionTestSupport union;

    @Before
    public void setUp() throws Exception {
        // The "ermr" entry gives u1 the codes 500 and 501 and the message text "timeout". The
        // "drid" entry gives u1 a dpCnt of 2. No entry names u2.
        union = new UnionTestSupport("{\"ermr\":[{\"ui\":\"u1\",\"er_cd\":[\"500\",\"501\"],\"er_ms\":[\"timeout\"]}],"
                + "\"drid\":[{\"ui\":\"u1\",\"dpCnt\":2}]}");
    }

    @After
    public void tearDown() {
        union.stop();
    }

    @Test
    public void errorsAreFilteredByTheUnitsRuleOrTheBuiltInCodes() {
        // u1 has a rule, so its lists decide. Code 500 with "no fill" is reported. Code 500 with a
        // message containing "timeout" is not. Code 109502 is not in u1's list, so it is not
        // reported either.
        assertTrue(AdErrorFilter.shouldReportError("u1", 500, "no fill"));
        assertFalse(AdErrorFilter.shouldReportError("u1", 500, "network timeout"));
        assertFalse(AdErrorFilter.shouldReportError("u1", 109502, "x"));
        // u2 has no rule, so the built-in codes decide. Code 109502 is reported even with an empty
        // message. Code 20001 is reported only with a non-empty message other than the one in the
        // last 20001 case. Code 500 is not reported at all.
        assertTrue(AdErrorFilter.shouldReportError("u2", 109502, ""));
        assertTrue(AdErrorFilter.shouldReportError("u2", 20001, "no ad"));
        assertFalse(AdErrorFilter.shouldReportError("u2", 20001, ""));
        assertFalse(AdErrorFilter.shouldReportError("u2", 20001, "设置了底价"));
        assertFalse(AdErrorFilter.shouldReportError("u2", 500, "no fill"));
    }

    @Test
    public void aUnitIsDroppedOnceItsFailuresReachTheDropCount() {
        // u1's count is 2, so one failure stays below it and two reach it. u2 has no count, so
        // even 9 failures do not drop it.
        assertFalse(AdErrorFilter.isDroppedByCount(1, "u1"));
        assertTrue(AdErrorFilter.isDroppedByCount(2, "u1"));
        assertFalse(AdErrorFilter.isDroppedByCount(9, "u2"));
    }

    @Test
    public void droppedErrorsAreCountedPerUnitUntilAFillOrAnotherError() throws Exception {
        UnionAdSlot slot = new UnionAdSlot.Builder().setSlotId(7).setUnitId("u1").build();
        // The two u1 drops reach the count of 2. That sends ad_drop_info with dropInfo "u1:2"
        // after the two ad_drop_thrid events.
        AdEventReporter.reportDropThird(slot, "gdt", 500, "no fill");
        AdEventReporter.reportDropThird(slot, "gdt", 501, "no fill");
        assertEquals("u1:2", union.awaitEvent("ad_drop_info").getString("dropInfo"));

        // Code 999 is outside u1's list. It sends no ad_drop_thrid and restarts u1's count, so the
        // next 500 counts as 1. The fill then reports that count as "u1:1," in ad_drop_count_info.
        AdEventReporter.reportDropThird(slot, "gdt", 999, "other");
        AdEventReporter.reportDropThird(slot, "gdt", 500, "no fill");
        AdEventReporter.reportRealSlotUnion(slot);

        assertEquals(Arrays.asList("ad_drop_thrid", "ad_drop_thrid", "ad_drop_info", "ad_drop_thrid", "ad_drop_count_info"),
                union.eventNames());
        assertEquals("u1:1,", union.awaitEvent("ad_drop_count_info").getString("dropCountInfo"));
    }
}
