package shift;

import android.content.Context;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the shift tests. The screens read the real clock, so the tests put the device's time
 * zone where the local time is 20:00 now: a day's work recorded in the last 19 h falls on today
 * whatever the machine's zone and the hour of the run.
 */
public final class ShiftTestSupport {
    public static final long HOUR = 3600000L;
    public static final long MINUTE = 60000L;

    private ShiftTestSupport() {
    }

    /** Local time 20:00 now; undo with TimeZone.setDefault(null). */
    public static void eveningZone() {
        long offset = 20 * HOUR - System.currentTimeMillis() % (24 * HOUR);
        if (offset < -12 * HOUR) offset += 24 * HOUR;
        if (offset > 12 * HOUR) offset -= 24 * HOUR;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "Evening"));
    }

    /** Today's local time hour:minute; days moves it by whole days. */
    public static long at(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Records a segment through the tracker's own writer. */
    public static void record(Context context, long from, long to, SegmentKind kind) {
        ShiftTracker.appendWorkTime(context, new TimeSegment(from, to, kind));
    }

    /** Waits for the tracker's io and scheduler threads, then runs what they posted to the main thread. */
    public static void drain() throws Exception {
        ShiftTracker.ioExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShiftTracker.scheduler.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to 10 s for work on a thread of its own, running the main thread meanwhile. */
    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
