/*
 * Checks StatsActivity's summary tab against one shift built in the test: three Bolt offers in a
 * freshly reset ledger, a work segment that began 4 h ago and a saved entry with km and earnings.
 * The test waits for the io executor and OfferRun's loads, then reads the summary and score. It
 * taps the chart's last bar to read that day's earnings, then switches to the second tab and
 * expects the history fragment.
 */
package com.example.smartdriver.stats;

import static org.junit.Assert.*;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryFragment;
import com.example.smartdriver.history.OfferRun;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import shift.*;

@RunWith(RobolectricTestRunner.class)
public class StatsActivityTest {
    /** The shift began 4 h ago: at 20:00 local time that is today, whatever the machine's hour. */
    @Rule
    public final TestRule evening = ShiftTestSupport.eveningZone();

    static String text(StatsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void summaryTabShowsTheLatestShiftAgainstItsOffersAndTheHistoryTabFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ledger is cleared so only the three offers below feed the average.
        OfferRun.resetLedger(app);
        long start = System.currentTimeMillis() - 4 * 3_600_000L;
        // Three offers during the shift, typically 20 per hour; the shift made 100 in 4 h.
        OfferRun.record(app, OfferRun.bolt("8,00 €", "1", "4", "5", "20", null, null),
                OfferRun.bolt("10,00 €", "1", "5", "5", "25", null, null),
                OfferRun.bolt("12,00 €", "1", "6", "5", "30", null, null));
        // The segment ends a minute after now, so the current moment falls within the shift.
        ShiftTracker.appendWorkTime(app, new TimeSegment(start, System.currentTimeMillis() + 60_000L, SegmentKind.WORK));
        // 1000 to 1120 km is 120 km, and 60 + 40 = 100 earned over the 4 h.
        ShiftMetaUtils.saveEntry(app, new ShiftEntry(start, "", 1000L, 1120L, 60.0, 40.0, null));

        StatsActivity a = Robolectric.buildActivity(StatsActivity.class).setup().get();
        // Submitting an empty task and blocking on it acts as a barrier behind the loading the
        // screen queued on the io executor.
        ShiftTracker.ioExecutor.submit(() -> { }).get();
        OfferRun.awaitLoads();
        assertEquals(View.VISIBLE, a.findViewById(R.id.shiftsContent).getVisibility());
        assertTrue(text(a, R.id.shiftSummary).contains("120 km"));
        assertTrue(text(a, R.id.shiftScore).startsWith(a.getString(R.string.summary_score_vs_avg, "20.00", "€")));
        View chart = a.findViewById(R.id.shiftChart);
        // A tap one pixel from the right edge lands on the last bar, which is the latest shift's
        // day with its 100.00.
        OfferRun.tap(chart, chart.getWidth() - 1, 10);
        assertTrue(text(a, R.id.shiftBarDay).contains("100.00"));

        ((TabLayout) a.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Idling the main looper lets the tab's fragment transaction commit before the container
        // is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HistoryFragment);
    }
}
