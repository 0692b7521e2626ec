/*
 * Seeds work-time segments and shift entries through ShiftTestSupport and ShiftMetaUtils, then
 * opens the summary, inspection QR, calendar and goal screens under Robolectric. Each test checks
 * the text and colours those screens compute from the log, and what they store when saved. The
 * eveningZone rule sets a time zone in which it is evening, so times built with at(0, h, m) have
 * already passed today. Screens that load in the background are waited for through
 * ShiftTestSupport.await or drain before their views are read.
 */
package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.HOUR;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;
import static shift.ShiftTestSupport.text;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.io.File;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import settings.AppSettings;
import shift.DriverProfile;
import shift.SegmentKind;
import shift.ShiftEntry;
import shift.ShiftTestSupport;

/** The shift summary, inspection QR, calendar and daily goal screens. */
@RunWith(RobolectricTestRunner.class)
public class ShiftScreensTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Rule
    public final TestRule evening = ShiftTestSupport.eveningZone();

    @Test
    public void theSummaryShowsTheShiftAndSavesOdometerAndEarningsWithLiveFiguresPerHour() throws Exception {
        long start = at(0, 8, 0);
        // Work runs 08:00–12:00, 12:30–14:30 and 14:40–15:40, which is 4 h + 2 h + 1 h = 7 h. The
        // 30 min rest becomes the break.
        record(ctx, start, at(0, 12, 0), SegmentKind.WORK);
        record(ctx, at(0, 12, 0), at(0, 12, 30), SegmentKind.REST);
        record(ctx, at(0, 12, 30), at(0, 14, 30), SegmentKind.WORK);
        record(ctx, at(0, 14, 30), at(0, 14, 40), SegmentKind.UNCLASSIFIED);
        record(ctx, at(0, 14, 40), at(0, 15, 40), SegmentKind.WORK);
        record(ctx, at(0, 15, 40), at(0, 16, 0), SegmentKind.UNCLASSIFIED);
        ShiftMetaUtils.saveEntry(ctx, new ShiftEntry("Golf", start, 124));
        // A stored line that is not JSON hides no other entry.
        ShiftMetaUtils.appendText(new File(ctx.getFilesDir(), "shift_meta.jsonl"), "{broken\n");
        ShiftTestSupport.vehicle(ctx);
        // The summary opens the shift whose start is passed as shift_start.
        ShiftSummaryActivity activity = Robolectric.buildActivity(ShiftSummaryActivity.class,
                new Intent().putExtra("shift_start", start)).setup().get();

        assertEquals("Golf", text(activity, R.id.shift_summary_vehicle));
        assertEquals("7 h 00 min", text(activity, R.id.shift_summary_work));
        // Only the unclassified 10 min inside the shift count, not the 20 min after its last work.
        assertEquals("Breaks: 30 min\n" + activity.getResources().getQuantityString(R.plurals.summary_stops_line, 1, 1)
                        + "\nUnclassified: 10 min",
                text(activity, R.id.shift_summary_breakdown));

        // 84 over 7 h is 12/h gross; 140 km at 0.10 a km leaves 70, 10/h net.
        ((EditText) activity.findViewById(R.id.shift_summary_startKm)).setText("1000");
        ((EditText) activity.findViewById(R.id.shift_summary_endKm)).setText("1140");
        ((EditText) activity.findViewById(R.id.shift_summary_bolt)).setText("84");
        // The currency symbol comes from the app's preference, so the expected strings are built
        // with it instead of a fixed sign.
        String symbol = CurrencyPref.INSTANCE.symbol(activity);
        // The totals are read right after setText with no button press, so the screen recomputes
        // them as the fields change.
        assertEquals(activity.getString(R.string.metric_gross, ShiftSummaryActivity.formatMoney(12), symbol) + "\n"
                        + activity.getString(R.string.metric_effective, ShiftSummaryActivity.formatMoney(10), symbol),
                text(activity, R.id.shift_summary_total));

        activity.findViewById(R.id.shift_summary_record).performClick();
        // Recording saves the entry and closes the screen.
        assertTrue(activity.isFinishing());
        ShiftEntry saved = ShiftMetaUtils.findEntry(ctx, start);
        // Distance is end minus start km: 1140 − 1000 = 140.
        assertEquals(Long.valueOf(140), saved.distance());
        assertEquals(84.0, saved.bolt, 0.0);
        // The Uber field was left empty, and it is stored as null rather than zero.
        assertNull(saved.uber);
    }

    /**
     * Waits until the payload has been filled in the background, then blanks the view so a later
     * call waits for the new payload instead of reading the old one.
     */
    private String payload(ShiftQrActivity activity) throws Exception {
        TextView text = activity.findViewById(R.id.tvPayload);
        ShiftTestSupport.await(() -> text.getText().length() > 0);
        String shown = text.getText().toString();
        text.setText("");
        return shown;
    }

    @Test
    public void theQrCarriesThePeriodsSummaryUnderTheDriversName() throws Exception {
        long now = System.currentTimeMillis();
        // One 6 h shift ended 20 h ago and one 4 h shift ended 236 h ago, about ten days back. The
        // default period covers both, while the last week covers only the first.
        record(ctx, now - 26 * HOUR, now - 20 * HOUR, SegmentKind.WORK);
        record(ctx, now - 240 * HOUR, now - 236 * HOUR, SegmentKind.WORK);
        AppSettings.saveProfile(ctx, new DriverProfile("Ana Silva", "", "T-123", null, true, "", "", "", null));
        ShiftQrActivity activity = Robolectric.buildActivity(ShiftQrActivity.class).setup().get();

        String text = payload(activity);
        assertTrue(text, text.contains("Ana Silva") && text.contains("T-123") && text.contains("Shifts: 2\n"));
        QrView qr = activity.findViewById(R.id.qrView);
        assertEquals(text, qr.getPayload());
        // The view's module grid has the same size as ShiftMetaUtils.encodeMatrix returns for the
        // shown text.
        assertEquals(ShiftMetaUtils.encodeMatrix(text).length, qr.modules.length);

        // The last week holds one of the two shifts.
        activity.findViewById(R.id.qr_period).performClick();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the period list is the week, as the label checked below confirms.
        periods.performItemClick(periods.getAdapter().getView(1, null, periods), 1, 1);
        assertEquals(activity.getString(R.string.qr_period_label, activity.getString(R.string.period_week)),
                text(activity, R.id.qr_period));
        assertTrue(payload(activity).contains("Shifts: 1\n"));
    }

    /** The cell of the shown month's day. */
    private TextView cell(ShiftCalendarActivity activity, int day) {
        // A clone is used so setting day 1 does not move the calendar the activity is showing.
        Calendar first = (Calendar) activity.calendar.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Counts the blank cells before day 1 as the days between the week's first day and the
        // 1st's weekday. Adding 7 keeps it non-negative: with Monday (2) first and the 1st on a
        // Sunday (1), (1 − 2 + 7) % 7 = 6.
        int leading = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
        // The grid's first 7 children come before the day cells, then the leading blanks, then day
        // 1 onward.
        return (TextView) ((GridLayout) activity.findViewById(R.id.gl_calendar_grid)).getChildAt(7 + leading + day - 1);
    }

    private int colour(TextView cell) {
        // This assumes the screen paints each day cell with a ColorDrawable.
        return ((ColorDrawable) cell.getBackground()).getColor();
    }


    @Test
    public void theMonthIsColouredByDailyHoursTotalledAndBrowsedAndADayListsItsShifts() {
        // Today holds 11 h of work. Last month's 15th holds 7 h from about 09:00, so each month's
        // total and colour can be told apart.
        record(ctx, at(0, 8, 0), at(0, 19, 0), SegmentKind.WORK);
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        lastMonth.set(Calendar.HOUR_OF_DAY, 9);
        long from = lastMonth.getTimeInMillis();
        record(ctx, from, from + 7 * HOUR, SegmentKind.WORK);
        ShiftCalendarActivity activity = Robolectric.buildActivity(ShiftCalendarActivity.class).setup().get();

        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        assertEquals("Month total: 11 h 0 min", text(activity, R.id.tv_period_summary));
        // The 11 h day and the 7 h day get different colours, so the colour depends on the day's
        // hours.
        assertEquals(ContextCompat.getColor(activity, R.color.scActiveBg), colour(cell(activity, today)));
        cell(activity, today).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_day_panel).getVisibility());
        LinearLayout shifts = activity.findViewById(R.id.calendar_day_list);
        // The day panel holds two rows, and the second is the shift's line with its 11 h of work.
        assertEquals(2, shifts.getChildCount());
        assertTrue(((TextView) shifts.getChildAt(1)).getText().toString().startsWith("Work 11 h 00 min"));

        activity.findViewById(R.id.btn_prev_month).performClick();
        // Going back one month totals only that month's 7 h shift.
        assertEquals("Month total: 7 h 0 min", text(activity, R.id.tv_period_summary));
        assertEquals(ContextCompat.getColor(activity, R.color.scAccent), colour(cell(activity, 15)));
    }

    @Test
    public void theGoalShowsThePaceWhatIsLeftAndTheLegalRoomAndIsSaved() throws Exception {
        record(ctx, at(0, 10, 0), at(0, 14, 0), SegmentKind.WORK);
        ShiftGoalActivity activity = Robolectric.buildActivity(ShiftGoalActivity.class).setup().get();
        activity.findViewById(R.id.btn_reach_goal).performClick();
        // The reach-goal button's background work is drained before the amounts are typed.
        ShiftTestSupport.drain();
        ((EditText) activity.findViewById(R.id.et_goal_bolt)).setText("40");
        ((EditText) activity.findViewById(R.id.et_goal_uber)).setText("20");
        ((EditText) activity.findViewById(R.id.et_goal_target)).setText("165");

        // 60 in 4 h is 15/h; 105 more takes 7 h, past the 6 h left of the day's 10 h.
        String symbol = CurrencyPref.INSTANCE.symbol(activity);
        // One 4 h block from 10:00 to 14:00 is the day's work so far.
        assertEquals("Worked so far: 4 h 00 min", text(activity, R.id.tv_goal_summary));
        assertEquals(activity.getString(R.string.goal_result_per_hour, ShiftGoalActivity.Companion.formatAmount(15), symbol),
                text(activity, R.id.tv_goal_per_hour));
        assertTrue(text(activity, R.id.tv_goal_remaining).startsWith(activity.getString(R.string.goal_remaining,
                ShiftGoalActivity.Companion.formatAmount(105), symbol, ShiftGoalActivity.Companion.formatAmount(165), symbol)
                + "\nTime needed: 7 h 00 min\n"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_room_msg).getVisibility());
        // The 6 h left at 15/h can earn 90, short of the 105 still needed, so the over-the-limit
        // message shows.
        assertEquals(activity.getString(R.string.goal_room_over, "6 h 00 min", ShiftGoalActivity.Companion.formatAmount(90), symbol),
                text(activity, R.id.tv_room_msg));

        activity.findViewById(R.id.btn_goal_save).performClick();
        assertTrue(activity.isFinishing());
        SharedPreferences prefs = ctx.getSharedPreferences("smartdriver_shift_prefs", 0);
        // Saving stores the target, the hours worked when the goal was set and a timestamp later
        // than the last work.
        assertEquals(165f, prefs.getFloat("goalTarget", 0f), 0f);
        assertEquals(4 * HOUR, prefs.getLong("goalWorkedMs", 0L));
        assertTrue(prefs.getLong("goalAt", 0L) > at(0, 14, 0));
    }
}
