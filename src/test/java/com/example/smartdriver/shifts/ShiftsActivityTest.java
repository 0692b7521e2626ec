/*
 * Seeds one day of segments before every test: a 12 h rest, then work with a 20 min break, a 5 min
 * stop and 10 min unclassified. Each test opens ShiftsActivity and drains its background loading
 * before reading the dashboard. The tests cover the dashboard figures, the break rule past nine
 * hours, and the reset that is offered only when no shiftStart is stored. They also cover PDF and
 * CSV export, which is shared through a chooser as a FileProvider URI.
 */
package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;
import static shift.ShiftTestSupport.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import shift.SegmentKind;
import shift.ShadowPdfDocument;
import shift.ShiftEntry;
import shift.ShiftTestSupport;
import shift.ShiftTracker;

@RunWith(RobolectricTestRunner.class)
public class ShiftsActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void today() {
        // A 12 h rest ended at 08:00; 7 h of work with a 20 min break and a 5 min stop; 10 min unclassified.
        record(ctx, at(-1, 20, 0), at(0, 8, 0), SegmentKind.REST);
        // Work is 08:00–12:00, 12:20–14:00 and 14:05–15:25, which is 4 h + 1 h 40 + 1 h 20 = 7 h.
        record(ctx, at(0, 8, 0), at(0, 12, 0), SegmentKind.WORK);
        record(ctx, at(0, 12, 0), at(0, 12, 20), SegmentKind.REST);
        record(ctx, at(0, 12, 20), at(0, 14, 0), SegmentKind.WORK);
        record(ctx, at(0, 14, 0), at(0, 14, 5), SegmentKind.REST);
        record(ctx, at(0, 14, 5), at(0, 15, 25), SegmentKind.WORK);
        record(ctx, at(0, 15, 25), at(0, 15, 35), SegmentKind.UNCLASSIFIED);
    }

    @Rule
    public final TestRule evening = ShiftTestSupport.eveningZone();

    private ShiftsActivity open() throws Exception {
        ShiftsActivity activity = Robolectric.buildActivity(ShiftsActivity.class).setup().get();
        // Draining lets the figures the screen loads off the main thread reach its views.
        ShiftTestSupport.drain();
        return activity;
    }

    @Test
    public void theDashboardShowsTodayTheWeekTheDailyLimitTheGoalAndTheLastShifts() throws Exception {
        ShiftTestSupport.vehicle(ctx);
        // This entry for the 08:00 shift records 1000 to 1100 km and 80 from Bolt, which the
        // earnings estimate and the shift list use.
        ShiftMetaUtils.saveEntry(ctx, new ShiftEntry(at(0, 8, 0), "Golf", 1000L, 1100L, 80.0, null, null));
        // These goal values are stored as the goal screen saves them: 50 + 20 + 5 = 75 earned over
        // 5 h, toward a target of 150.
        ctx.getSharedPreferences("smartdriver_shift_prefs", 0).edit().putLong("goalAt", at(0, 15, 0))
                .putLong("goalWorkedMs", 5 * ShiftTestSupport.HOUR).putFloat("goalBolt", 50f).putFloat("goalUber", 20f)
                .putFloat("goalOther", 5f).putFloat("goalTarget", 150f).commit();
        ShiftsActivity activity = open();

        assertEquals("7 h 00 min", text(activity, R.id.tvWorkedTime));
        assertEquals("3 h 00 min", text(activity, R.id.tvSessionHours));
        assertEquals("Breaks today: 20 min", text(activity, R.id.breaksSummaryText));
        // Over 6 h of work calls for 30 min of break. Only the 20 min break counts, so 10 min is
        // still due.
        assertEquals("Break still due: 10 min", text(activity, R.id.requiredBreaksText));
        // The 5 min rest is counted as one interruption, not as break time.
        assertEquals(activity.getResources().getQuantityString(R.plurals.interruptions_count, 1, 1), text(activity, R.id.interruptionsText));
        assertEquals("Unclassified time today: 10 min", text(activity, R.id.tvUnclassified));
        assertEquals("This week: 7 h 00 min", text(activity, R.id.weekTeaserText));
        // The 12 h rest ending at 08:00 counts as the last 11 h rest, so all 7 h since then are
        // counted.
        assertEquals("Work since the last 11 h rest: 7 h 00 min", text(activity, R.id.shifts_dailyWork));
        assertEquals(activity.getString(R.string.shifts_rest_reset_at, activity.formatRelativeTime(at(0, 8, 0))),
                text(activity, R.id.shifts_restHint));
        // Goal: 75 earned in 5 h is 15/h; 75 to go takes 5 h, past the 3 h 25 min of legal time left.
        assertTrue(text(activity, R.id.tvGoalSummary).startsWith(activity.getString(R.string.status, "15.00", CurrencyPref.INSTANCE.symbol(activity))));
        assertTrue(text(activity, R.id.tvOverflow).contains("3 h 25 min"));
        // 80 invoiced, 100 km at 0.10 a km: 70 kept over 7 h.
        assertEquals(activity.getString(R.string.earnings_estimate_after_costs, "10.00", CurrencyPref.INSTANCE.symbol(activity)), text(activity, R.id.tvEarningsEstimate));

        LinearLayout list = activity.findViewById(R.id.listLayout);
        // The one saved entry gives one row, and clicking it opens that shift's summary marked as
        // opened from the list.
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).performClick();
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShiftSummaryActivity.class.getName(), summary.getComponent().getClassName());
        assertEquals(at(0, 8, 0), summary.getLongExtra("shift_start", 0L));
        assertTrue(summary.getBooleanExtra("from_list", false));
        activity.findViewById(R.id.earningsCard).performClick();
        // The earnings card opens the next screen with skip_question set.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("skip_question", false));
    }

    @Test
    public void overNineHoursOfWorkAskForFortyFiveMinutesOfBreak() throws Exception {
        record(ctx, at(0, 16, 0), at(0, 18, 30), SegmentKind.WORK);
        // The added 2.5 h brings work to 9.5 h, which calls for 45 min of break; with 20 taken, 25
        // min is still due.
        assertEquals("Break still due: 25 min", text(open(), R.id.requiredBreaksText));
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theLogIsResetOnlyWithNoShiftOpen() throws Exception {
        // A stored shiftStart means a shift is open. While it is there, the start dialog hides its
        // reset button and the log file is left in place.
        ctx.getSharedPreferences("smartdriver_shift_prefs", 0).edit().putLong("shiftStart", at(0, 8, 0)).commit();
        ShiftsActivity activity = open();
        activity.findViewById(R.id.shifts_btnStart).performClick();
        assertEquals(View.GONE, dialog().getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        assertTrue(ShiftTracker.workTimeFile(ctx).exists());

        ctx.getSharedPreferences("smartdriver_shift_prefs", 0).edit().remove("shiftStart").commit();
        activity.findViewById(R.id.shifts_btnStart).performClick();
        // With shiftStart removed, the neutral button resets the log. It deletes the work-time
        // file and the screen falls back to its empty state.
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        ShiftTestSupport.drain();
        assertFalse(ShiftTracker.workTimeFile(ctx).exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyStateText).getVisibility());
    }

    /** Exports the last 4 weeks; returns the shared file. */
    private File export(ShiftsActivity activity, int button, String mime) throws Exception {
        ShiftTestSupport.forgetFileProviderRoots();
        activity.findViewById(button).performClick();
        ListView periods = dialog().getListView();
        // Item 0 of the period list is the last 4 weeks.
        periods.performItemClick(periods.getAdapter().getView(0, null, periods), 0, 0);
        // The export is written in the background, so the test waits until a started activity is
        // queued.
        ShiftTestSupport.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(mime, send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.smartdriver.fileprovider", uri.getAuthority());
        // The shared file is found in the cache's exports folder under the URI's last path
        // segment.
        File file = new File(new File(ctx.getCacheDir(), "exports"), uri.getLastPathSegment());
        assertTrue(file.exists());
        return file;
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void aPeriodIsExportedAsPdfAndCsvAndShared() throws Exception {
        ShiftsActivity activity = open();
        File pdf = export(activity, R.id.shifts_btnList, "application/pdf");
        // ISO-8859-1 maps each byte to one char, so the PDF's bytes can be compared as text. With
        // the ShadowPdfDocument config, the file begins with this header and a page count of 1.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-1.4\n% pages: 1\n"));
        File csv = export(activity, R.id.shifts_btnExport, "text/csv");
        String text = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // Day row: 08:00 to 15:25, 420 min worked, 20 min of breaks, 10 min still due, 10 min unclassified.
        assertTrue(text, text.contains(";08:00;15:25;420;20;10;10;420\n"));
    }
}
