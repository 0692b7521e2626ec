/*
 * Plain JUnit checks of HistoryStats: the median, a day's summary and the weekday-by-band grid,
 * built from records that differ only in time, rate and estimated flag.
 */
package com.example.smartdriver.history;

import static org.junit.Assert.*;

import com.example.smartdriver.utils.PriorityMetric;

import java.util.*;

import org.junit.Test;

public class HistoryStatsTest {
    static final HistoryStats S = HistoryStats.INSTANCE;

    static OfferRecord at(long t, double perHour, boolean inferred) {
        return new OfferRecord(t, "bolt", 10.0, 5.0, 30, perHour, 2.0, "GREEN", inferred, null, null);
    }

    @Test
    public void mediansLeaveOutEstimatedAndUnknownRatesButCountEveryOffer() {
        assertNull(S.median(Collections.emptyList()));
        assertEquals(5.0, S.median(Arrays.asList(9.0, 2.0, 5.0)), 1e-9);
        // An even count averages the middle two: 3 and 4 give 3.5.
        assertEquals(3.5, S.median(Arrays.asList(10.0, 1.0, 4.0, 3.0)), 1e-9);

        List<OfferRecord> day = Arrays.asList(at(0, 20.0, false), at(0, 10.0, false),
                at(0, 6.0, false), at(0, 100.0, true), at(0, 0.0, false));
        HistoryStats.Summary s = S.summary(day, new HistoryStats.Thresholds(15.0, 8.0, 1.0, 0.5, PriorityMetric.values()[0]));
        assertEquals(5, s.getTotal());
        // All five count, but the median is over 20, 10 and 6, leaving out the estimated 100 and
        // the 0 rate.
        assertEquals(10.0, s.getTypicalPerHour(), 1e-9);

        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.set(2024, Calendar.MARCH, 6, 22, 30, 0); // a Wednesday, band 7
        List<OfferRecord> cell = new ArrayList<>();
        for (int i = 0; i < 5; i++) cell.add(at(cal.getTimeInMillis(), 10.0 + i, i == 4));
        // The index is band × 7 + weekday − 1: 22:30 is band 7 and Wednesday is 4, so 52.
        HistoryStats.Cell c = S.grid(cell, cal).get(7 * 7 + Calendar.WEDNESDAY - 1);
        assertEquals(5, c.getCount());
        // The estimated 14 is left out of the median of 10 to 13, yet it counts toward confidence:
        // five offers are enough, four are not.
        assertEquals(11.5, c.getTypicalPerHour(), 1e-9);
        assertTrue(c.getConfident());
        assertFalse(S.grid(cell.subList(0, 4), cal).get(7 * 7 + Calendar.WEDNESDAY - 1).getConfident());
    }
}
