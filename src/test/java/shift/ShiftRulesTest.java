/*
 * Tests the shift arithmetic: MathUtils turning time segments into shifts, CostStoreHelper's
 * ten-hour driving limit, ShiftReport's day rows, period filters and summaries, and AppSettings'
 * goal pace. seg() places segments at minute offsets from the fixed instant T. The evening rule
 * makes local time 20:00 for each test, so the day offsets given to at() land on the expected
 * calendar days.
 */
package shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.HOUR;
import static shift.ShiftTestSupport.MINUTE;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;

import android.content.Context;

import app.costs.CostStoreHelper;
import app.shift.ShiftMetaUtils;

import java.util.Arrays;
import java.util.List;

import math.MathUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class ShiftRulesTest {
    private static final long T = 1_700_000_000_000L;
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule evening = ShiftTestSupport.eveningZone();

    private static TimeSegment seg(long from, long to, SegmentKind kind) {
        // Offsets are in minutes from T: for example, seg(120, 135) runs from T + 2 h to T + 2 h
        // 15.
        return new TimeSegment(T + from * MINUTE, T + to * MINUTE, kind);
    }

    @Test
    public void restsOfFifteenMinutesAreBreaksShorterOnesStopsAndLongGapsEndTheShift() {
        List<TimeSegment> day = Arrays.asList(seg(0, 120, SegmentKind.WORK), seg(120, 135, SegmentKind.REST),
                seg(135, 200, SegmentKind.WORK), seg(200, 214, SegmentKind.REST), seg(214, 300, SegmentKind.WORK),
                seg(300, 310, SegmentKind.UNCLASSIFIED), seg(310, 400, SegmentKind.WORK), seg(400, 420, SegmentKind.REST));
        List<Shift> shifts = MathUtils.toShifts(day);
        assertEquals(1, shifts.size());
        // Work adds up to 120 + 65 + 86 + 90 = 361 min. Only the 15-minute rest counts as a break.
        // The last field, 2, matches the two shorter pauses: the 14-minute rest and the 10-minute
        // unclassified gap. The shift ends at minute 400, leaving out the final rest.
        assertEquals(new Shift(T, T + 400 * MINUTE, 361 * MINUTE, 15 * MINUTE, 2), shifts.get(0));
        // The rest after the last work is a break only while the shift still runs.
        assertEquals(1, MathUtils.mergedSegments(day, false).size());
        // Only the boolean argument differs between these two calls, and it changes the count from
        // 1 to 2.
        assertEquals(2, MathUtils.mergedSegments(day, true).size());

        // Eleven hours in minutes is 660.
        long rest = 11 * 60;
        assertEquals(1, MathUtils.toShifts(Arrays.asList(seg(0, 60, SegmentKind.WORK),
                seg(60, 60 + rest, SegmentKind.REST), seg(60 + rest, 120 + rest, SegmentKind.WORK))).size());
        // A rest of exactly 660 min keeps one shift and 661 min splits it, so only a rest longer
        // than 11 h ends a shift.
        assertEquals(2, MathUtils.toShifts(Arrays.asList(seg(0, 60, SegmentKind.WORK),
                seg(60, 61 + rest, SegmentKind.REST), seg(61 + rest, 120 + rest, SegmentKind.WORK))).size());
        // A 30-minute unclassified stretch between two work segments keeps them in one shift.
        assertEquals(1, MathUtils.toShifts(Arrays.asList(seg(0, 60, SegmentKind.WORK),
                seg(60, 90, SegmentKind.UNCLASSIFIED), seg(90, 120, SegmentKind.WORK))).size());
        // Time with no segment at all counts as lost.
        assertEquals(2, MathUtils.toShifts(Arrays.asList(seg(0, 60, SegmentKind.WORK), seg(91, 120, SegmentKind.WORK))).size());
    }

    @Test
    public void theTenHourCountRunsFromTheLastElevenHourRestOrOverTheLast24Hours() {
        // now is T + 24 h, the end of the window.
        long now = T + 24 * 60 * MINUTE;
        List<TimeSegment> log = Arrays.asList(seg(4 * 60, 10 * 60, SegmentKind.WORK),
                seg(10 * 60, 21 * 60, SegmentKind.REST), seg(21 * 60, 23 * 60, SegmentKind.WORK));
        TvdeLimit limit = CostStoreHelper.computeDrivingLimit(log, now);
        // The rest from 10 h to 21 h is exactly 11 h and resets the count. The period starts at T
        // + 21 h with 2 h used, and the second value, 8 h, is 10 h minus those 2 h.
        assertEquals(new TvdeLimit(2 * HOUR, 8 * HOUR, T + 21 * HOUR, 8 * HOUR), limit);

        log = Arrays.asList(seg(4 * 60, 10 * 60, SegmentKind.WORK),
                seg(10 * 60, 21 * 60 - 1, SegmentKind.REST), seg(21 * 60 - 1, 23 * 60, SegmentKind.WORK));
        limit = CostStoreHelper.computeDrivingLimit(log, now);
        assertNull(limit.periodStart);
        // A rest one minute short does not reset. The count covers the last 24 h: 6 h + 2 h 1 min
        // = 8 h 1 min.
        assertEquals(8 * HOUR + MINUTE, limit.usedMs);
        // A rest still running has not reset the count yet.
        assertNull(CostStoreHelper.computeDrivingLimit(Arrays.asList(seg(0, 60, SegmentKind.WORK),
                seg(60, 25 * 60, SegmentKind.REST)), now).periodStart);
    }

    @Test
    public void workAcrossMidnightCountsOnBothDays() {
        // The segment runs from 22:00 yesterday to 02:00 today.
        record(ctx, at(-1, 22, 0), at(0, 2, 0), SegmentKind.WORK);
        List<DayRow> rows = ShiftReport.buildRows(ctx, 7);
        assertEquals(2, rows.size());
        assertEquals(at(-1, 0, 0), rows.get(0).dayStart);
        assertEquals(2 * HOUR, rows.get(0).workMs);
        assertEquals(at(0, 0, 0), rows.get(1).dayStart);
        assertEquals(2 * HOUR, rows.get(1).workMs);
        // Each day gets its own 2 h, but the rolling 24 h maximum on the second day holds the
        // whole 4 h.
        assertEquals(4 * HOUR, rows.get(1).maxRolling24hMs);
    }

    @Test
    public void aPeriodHoldsTheShiftsEndingInItAndStartsThatManyDaysAgo() {
        // The real clock is used here because the period filtering reads it.
        long now = System.currentTimeMillis();
        long week = 7 * 24 * HOUR;
        record(ctx, now - week - 5 * HOUR, now - week - 2 * HOUR, SegmentKind.WORK);
        // The first shift ends 2 h before the 7-day boundary. The second starts 1 h before it and
        // ends 1 h after it.
        record(ctx, now - week - HOUR, now - week + HOUR, SegmentKind.WORK);
        // A period of 0 days takes the whole history.
        assertEquals(2, ShiftReport.filterRecords(ctx, 0).size());
        // Only the shift that ends inside the last 7 days, though it began before them.
        List<Shift> lastWeek = ShiftReport.filterRecords(ctx, 7);
        assertEquals(1, lastWeek.size());
        assertEquals(now - week + HOUR, lastWeek.get(0).to);

        ShiftSummary summary = ShiftReport.computeSummary(ctx, lastWeek, ShiftMetaUtils.loadEntries(ctx), 7);
        // The start is the period's start, now minus 7 days, with a minute allowed for the clock
        // moving between now and computeSummary.
        assertTrue(summary.startedAt >= now - week && summary.startedAt < now - week + MINUTE);
        // The whole history starts at the first day's midnight.
        assertEquals(at(-7, 0, 0), ShiftReport.computeSummary(ctx, ShiftReport.filterRecords(ctx, 0),
                ShiftMetaUtils.loadEntries(ctx), 0).startedAt);
    }

    @Test
    public void theGoalPaceAndTheLegalRoom() {
        // 60 in 4 h: 90 more takes 6 h, just the room left after 4 h of work.
        assertFalse(AppSettings.calculateGoal(4 * HOUR, 60, 150, 4 * HOUR).overLegalRoom);
        // 170 earned against a goal of 165 is reached, so no time is needed and no room is
        // reported.
        ShiftResult reached = AppSettings.calculateGoal(4 * HOUR, 170, 165, 11 * HOUR);
        assertTrue(reached.reached);
        assertEquals(0, reached.neededMs);
        assertEquals(0, reached.roomMs);
        // These three cases each zero one of the first three arguments, and each returns null.
        assertNull(AppSettings.calculateGoal(0, 60, 165, 0));
        assertNull(AppSettings.calculateGoal(HOUR, 0, 165, 0));
        assertNull(AppSettings.calculateGoal(HOUR, 60, 0, 0));
    }
}
