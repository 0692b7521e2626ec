/*
 * Robolectric tests record offers through OfferRun, open StatsActivity on its history tab and wait
 * for its loads before reading views. The first checks today's summary and its colour, taps on the
 * daily bars and the heat grid, and the Uber filter. The second switches recording off and clears
 * the history behind a confirmation.
 */
package com.example.smartdriver.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.stats.StatsActivity;
import com.example.smartdriver.utils.OfferData;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Built in each test only after the offers are recorded, so the screen loads them.
     */
    StatsActivity a;

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The current text colour is compared with the quality colour resources.
     */
    int color(int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    @Test
    public void historyTabShowsTheRecordedOffersAndTakesTaps() {
        Application app = RuntimeEnvironment.getApplication();
        OfferRun.resetLedger(app);
        // 34.09, 16.36 and 6.00 per hour: the median is good, Uber's alone poor.
        OfferRun.record(app, OfferRun.bolt("12,50 €", "1,6", "4", "9,4", "18", null, null),
                OfferRun.bolt("6,00 €", "1", "4", "4", "18", null, null),
                new OfferData("3,00 €", null, "1", "5", null, "5", "25", "UberX", null, null, "", null, false, false));
        // The tab extra 1 opens the history tab.
        a = Robolectric.buildActivity(StatsActivity.class, new Intent().putExtra("tab", 1)).setup().get();
        OfferRun.awaitLoads();
        assertEquals(app.getString(R.string.history_title_today), text(R.id.tv_day_title));
        assertTrue(text(R.id.tv_day_counts).startsWith("3 offers"));
        assertEquals("16.36 €", text(R.id.tv_per_hour_value));
        assertEquals(ContextCompat.getColor(app, R.color.qual_good), color(R.id.tv_per_hour_value));

        View bars = a.findViewById(R.id.daily_bars);
        // A tap one pixel from the right edge lands on the last bar, which is expected to be
        // today's.
        OfferRun.tap(bars, bars.getWidth() - 1, 10);
        String today = DateFormat.getMediumDateFormat(app).format(new Date());
        assertTrue(text(R.id.tv_day_selected).startsWith(today + ": 3 offers"));

        View grid = a.findViewById(R.id.heat_grid);
        Calendar now = Calendar.getInstance();
        float dp = app.getResources().getDisplayMetrics().density;
        // The grid has a 42 dp label column, then seven equal day columns under an 18 dp header,
        // in 30 dp rows of three hours; the tap goes to the middle of the cell for DAY_OF_WEEK and
        // hour / 3. On a Tuesday at 14:00 that is x = 42 dp + 2.5 cells and y = 18 dp + 4.5 rows.
        float cellW = (grid.getWidth() - 42 * dp) / 7f;
        OfferRun.tap(grid, 42 * dp + (now.get(Calendar.DAY_OF_WEEK) - 0.5f) * cellW,
                18 * dp + (now.get(Calendar.HOUR_OF_DAY) / 3 + 0.5f) * 30 * dp);
        // Tapping a cell opens the history map for that cell's band and weekday.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(HistoryMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(now.get(Calendar.HOUR_OF_DAY) / 3, map.getIntExtra("extra_band", -1));
        assertEquals(now.get(Calendar.DAY_OF_WEEK), map.getIntExtra("extra_weekday", -1));

        a.findViewById(R.id.btn_plat_uber).performClick();
        OfferRun.awaitLoads();
        // Only the UberX offer is left, at 6.00 per hour, and it is coloured poor.
        assertTrue(text(R.id.tv_day_counts).startsWith("1 offers"));
        assertEquals(ContextCompat.getColor(app, R.color.qual_poor), color(R.id.tv_per_hour_value));
    }

    @Test
    public void recordingCanBeSwitchedOffAndTheHistoryCleared() {
        Application app = RuntimeEnvironment.getApplication();
        OfferRun.resetLedger(app);
        OfferRun.record(app, OfferRun.bolt("12,50 €", "1,6", "4", "9,4", "18", null, null));
        a = Robolectric.buildActivity(StatsActivity.class, new Intent().putExtra("tab", 1)).setup().get();
        OfferRun.awaitLoads();
        a.findViewById(R.id.switch_ledger).performClick();
        assertFalse(OfferLedger.INSTANCE.isEnabled(app));
        // With recording off this offer is not added, so the history keeps its first record.
        OfferRun.record(app, OfferRun.bolt("8,00 €", "1", "4", "5", "18", null, null));
        assertEquals(1, OfferLedger.INSTANCE.load(app).size());

        a.findViewById(R.id.btn_clear_ledger).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // An empty task on the ledger's thread waits for the queued clearing to run before the
        // file is checked.
        OfferRun.onLedger(() -> null);
        assertFalse(new File(app.getFilesDir(), "offer_history.jsonl").exists());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_empty).getVisibility());
    }
}
