package shift;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import app.costs.CostStoreHelper;
import app.costs2.FixedPeriod;
import app.costs2.FuelType;
import app.costs2.VehicleRecord;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the shift tests. The screens read the real clock; at 20:00 local time a day's work
 * falls on today whatever the machine's zone and hour.
 */
public final class ShiftTestSupport {
    public static final long HOUR = 3600000L;
    public static final long MINUTE = 60000L;

    private ShiftTestSupport() {
    }

    /** For each test, local time 20:00 now; the machine's zone again after it. */
    public static TestRule eveningZone() {
        return new ExternalResource() {
            @Override
            protected void before() {
                long offset = 20 * HOUR - System.currentTimeMillis() % (24 * HOUR);
                if (offset < -12 * HOUR) offset += 24 * HOUR;
                if (offset > 12 * HOUR) offset -= 24 * HOUR;
                TimeZone.setDefault(new SimpleTimeZone((int) offset, "Evening"));
            }

            @Override
            protected void after() {
                TimeZone.setDefault(null);
            }
        };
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

    /** The one vehicle: 5 l per 100 km at 2.00 a litre, 0.10 a km, no fixed costs. */
    public static void vehicle(Context context) {
        CostStoreHelper.saveVehicles(context, new ArrayList<>(Collections.singletonList(new VehicleRecord(
                "v1", "Golf", "", FuelType.DIESEL, 5.0, 2.0, 0.0, FixedPeriod.MONTH, 0.0, null))));
    }

    /** What a text view of the screen shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Records a segment through the tracker's own writer. */
    public static void record(Context context, long from, long to, SegmentKind kind) {
        ShiftTracker.appendWorkTime(context, new TimeSegment(from, to, kind));
    }

    /** Waits for the tracker's threads, then runs what they posted to the main thread. */
    public static void drain() throws Exception {
        ShiftTracker.ioExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShiftTracker.scheduler.submit(() -> { }).get(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
    }

    /** Waits up to 10 s for a thread's work, running the main thread meanwhile. */
    public static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** FileProvider keeps each authority's roots in a static cache, which would point at an earlier test's files. */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}
