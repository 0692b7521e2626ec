/*
 * Drives ShiftTracker both through MainActivity and directly through its "smartdriver_shift_prefs"
 * keys and its work-time log. The cases cover starting and pausing capture, ending a shift from
 * the dialog, auto-closing paused or lost sessions, and trimming old segments. Tests set up each
 * state by writing the keys the tracker reads. The @Before method marks the overlay stopped, and
 * the @After method cancels any scheduled refresh so it cannot run into the next test.
 */
package shift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.HOUR;
import static shift.ShiftTestSupport.MINUTE;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import app.shift.ShiftMetaUtils;

import com.example.smartdriver.MainActivity;
import com.example.smartdriver.R;
import com.example.smartdriver.overlay.OverlayService;
import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShiftTrackerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = ctx.getSharedPreferences("smartdriver_shift_prefs", 0);

    @Before
    public void overlayStopped() {
        // running is static, so a value left by an earlier test is reset here.
        OverlayService.running.set(false);
    }

    @After
    public void noRefreshLeft() {
        // refreshTask is static. cancel(false) does not interrupt a pass that is already running.
        if (ShiftTracker.refreshTask != null) ShiftTracker.refreshTask.cancel(false);
    }

    /**
     * Returns the state of each logged segment, in the order the log returns them.
     */
    private List<SegmentKind> kinds() {
        List<SegmentKind> kinds = new ArrayList<>();
        for (TimeSegment segment : ShiftTracker.readWorkTimes(ctx)) kinds.add(segment.state);
        return kinds;
    }

    @Test
    public void fromTheMainScreenTheTrackerLogsWorkPausesAndTheEndOfTheShift() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.shiftsSwitch).performClick();
        shadowOf(main).clickMenuItem(R.id.action_shifts);
        assertEquals(ShiftsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Allowing capture starts the shift, records its start, and creates a meta entry for it.
        main.onCaptureAllowed();
        Long start = ShiftTracker.getShiftStart(ctx);
        assertNotNull(ShiftMetaUtils.findEntry(ctx, start));
        // The short sleeps keep each step's timestamp later than the one before.
        Thread.sleep(5);
        // Stopping activation pauses the shift. Allowing capture again resumes it with the same
        // start.
        main.onActivationChanged(false, false);
        Thread.sleep(5);
        main.onCaptureAllowed();
        assertEquals(start, ShiftTracker.getShiftStart(ctx));
        Thread.sleep(5);
        main.onActivationChanged(false, false);
        // The service stopped: the driver ends the shift, and its summary opens.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShiftTracker.getShiftStart(ctx));
        // The summary screen is started with the ended shift's start as its "shift_start" extra.
        assertEquals((long) start, shadowOf(main).getNextStartedActivity().getLongExtra("shift_start", 0L));
        Thread.sleep(5);
        main.onCaptureAllowed();
        // Allowing capture after the end opens a new shift with a new start.
        assertNotEquals(start, ShiftTracker.getShiftStart(ctx));

        List<TimeSegment> log = ShiftTracker.readWorkTimes(ctx);
        assertEquals(Arrays.asList(SegmentKind.WORK, SegmentKind.REST, SegmentKind.WORK, SegmentKind.REST), kinds());
        assertEquals((long) start, log.get(0).from);
        // Each segment starts where the previous one ended, leaving no holes in the log.
        for (int i = 1; i < log.size(); i++) assertEquals(log.get(i - 1).to, log.get(i).from);
        // The last rest runs up to the new shift's start.
        assertEquals((long) ShiftTracker.getShiftStart(ctx), log.get(3).to);
    }

    /** A shift that started at start, worked workMs up to closeAt and was paused there. */
    private void pausedShift(long start, long workMs, long closeAt) {
        // One work segment of workMs that ends exactly at closeAt.
        ShiftTracker.appendWorkTime(ctx, new TimeSegment(closeAt - workMs, closeAt, SegmentKind.WORK));
        // These keys make the tracker see an enabled shift that was paused at closeAt.
        prefs.edit().putBoolean("shiftsEnabled", true).putLong("shiftStart", start)
                .putLong("lastCloseAt", closeAt).putString("lastCloseReason", "PAUSE").commit();
    }

    @Test
    public void autoCloseAfterElevenHoursOfPauseTenOfWorkOrTheTwentyFourHourWindow() {
        // Starting 48 h back keeps every instant tested below, up to t + 30 h, before the real
        // clock.
        long t = System.currentTimeMillis() - 48 * HOUR;
        pausedShift(t - 2 * HOUR, 2 * HOUR, t);
        // A pause of exactly 11 h is not enough. One millisecond more closes the shift as REST,
        // ending at the pause time t.
        assertNull(ShiftTracker.autoCloseShift(ctx, t + 11 * HOUR));
        AutoClosed closed = ShiftTracker.autoCloseShift(ctx, t + 11 * HOUR + 1);
        assertEquals(AutoCloseReason.REST, closed.reason);
        assertEquals(t, closed.endedAt);
        assertNull(ShiftTracker.getShiftStart(ctx));
        // Marked AUTO, the shift is not closed again.
        assertEquals("AUTO", prefs.getString("lastCloseReason", null));
        assertNull(ShiftTracker.autoCloseShift(ctx, t + 12 * HOUR));

        pausedShift(t - 12 * HOUR, 10 * HOUR, t);
        // This shift has 10 h of work logged, so a minute after the pause it closes as WORK_CAP.
        assertEquals(AutoCloseReason.WORK_CAP, ShiftTracker.autoCloseShift(ctx, t + MINUTE).reason);

        // Deleting the log drops the earlier 10 h of work so that it cannot decide the next case.
        ShiftTracker.workTimeFile(ctx).delete();
        pausedShift(t - 24 * HOUR, 2 * HOUR, t);
        // The shift began 24 h before t with only 2 h of work, so past t it closes as WINDOW.
        assertEquals(AutoCloseReason.WINDOW, ShiftTracker.autoCloseShift(ctx, t + MINUTE).reason);

        pausedShift(t - 2 * HOUR, 2 * HOUR, t);
        prefs.edit().putString("lastCloseReason", "END").commit();
        // A shift ended by the driver (END) is never auto-closed, even 30 h later.
        assertNull(ShiftTracker.autoCloseShift(ctx, t + 30 * HOUR));

        // A session no longer seen is lost: 30 minutes close it.
        prefs.edit().remove("lastCloseAt").remove("lastCloseReason")
                .putLong("openStart", t - 2 * HOUR).putLong("openLastSeen", t).commit();
        assertNull(ShiftTracker.autoCloseShift(ctx, t + 30 * MINUTE));
        // With no close recorded, a session last seen at t stays open at exactly 30 min and closes
        // as REST one millisecond later.
        assertEquals(AutoCloseReason.REST, ShiftTracker.autoCloseShift(ctx, t + 30 * MINUTE + 1).reason);
    }

    @Test
    public void aSessionLostForAnHourEndsAtItsLastSightingAndTheNextStartOpensANewShift() {
        long t = System.currentTimeMillis();
        // The session was last seen an hour ago, well past the 30-minute limit.
        prefs.edit().putBoolean("shiftsEnabled", true).putLong("shiftStart", t - 3 * HOUR)
                .putLong("openStart", t - 3 * HOUR).putLong("openLastSeen", t - HOUR).commit();
        ShiftTracker.startTracking(ctx);
        List<TimeSegment> log = ShiftTracker.readWorkTimes(ctx);
        // The lost session is logged as WORK up to its last sighting at t - 1 h, then UNCLASSIFIED
        // up to the new shift's start.
        assertEquals(Arrays.asList(SegmentKind.WORK, SegmentKind.UNCLASSIFIED), kinds());
        assertEquals(t - HOUR, log.get(0).to);
        long newStart = ShiftTracker.getShiftStart(ctx);
        assertEquals(newStart, log.get(1).to);
        // The old shift's start is kept under "autoClosedShift".
        assertEquals(t - 3 * HOUR, prefs.getLong("autoClosedShift", 0L));
    }

    @Test
    public void theStartTrimsSegmentsOlderThanFiveYearsAndTheRefreshKeepsTheSessionSeen() throws Exception {
        long t = System.currentTimeMillis();
        // 6 × 365 days is more than five years even without leap days.
        long sixYears = 6 * 365 * 24 * HOUR;
        ShiftTracker.appendWorkTime(ctx, new TimeSegment(t - sixYears, t - sixYears + HOUR, SegmentKind.WORK));
        ShiftTracker.appendWorkTime(ctx, new TimeSegment(t - 3 * HOUR, t - 2 * HOUR, SegmentKind.WORK));
        prefs.edit().putBoolean("shiftsEnabled", true).commit();
        ShiftTracker.startTracking(ctx);
        // drain waits for the tracker's I/O and scheduler threads, where the trimming runs.
        ShiftTestSupport.drain();
        List<TimeSegment> log = ShiftTracker.readWorkTimes(ctx);
        assertEquals(1, log.size());
        // Only the segment from 3 h ago survives; the six-year-old one was trimmed.
        assertEquals(t - 3 * HOUR, log.get(0).from);

        assertNotNull(ShiftTracker.refreshTask);
        // openLastSeen is moved 5 min back so the refresh has something to move forward.
        prefs.edit().putLong("openLastSeen", t - 5 * MINUTE).commit();
        new ShiftTask(ctx, 1).run();
        // Running one refresh pass directly brings openLastSeen up to the current time.
        assertTrue(prefs.getLong("openLastSeen", 0L) >= t);
        ShiftTracker.closeOpenSession(ctx, ShiftState.PAUSE);
        // Closing the open session cancels the refresh and clears refreshTask.
        assertNull(ShiftTracker.refreshTask);
    }
}
