/*
 * Tracks driving shifts and the work sessions inside them, keeping their state in the
 * smartdriver_shift_prefs preferences and in an append-only file of time segments. startTracking
 * opens a session only after autoCloseShift has had a chance to end a stale shift and
 * inferLastClose has decided whether the previous shift goes on. closeOpenSession and endShift
 * record how a session ended, and touchLastSeen keeps a running session fresh. appendWorkTime
 * stores finished segments as JSON lines, and collectWorkTimes joins those lines with the unsaved
 * tail that it computes from the preferences.
 */
package shift;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.costs.CostStoreHelper;
import app.costs2.VehicleRecord;
import app.shift.ShiftMetaUtils;
import kotlin.jvm.functions.Function1;
import app.referral.DispatchRunnable;
import com.example.smartdriver.overlay.OverlayService;
import androidx.appcompat.app.AppCompatActivity;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result.Failure;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.text.StringsKt;
import settings.AppSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShiftTracker {
    /**
     * Jobs passed to runInBackground share this one thread, so they run one after another in
     * submission order.
     */
    public static final ExecutorService ioExecutor = Executors.newSingleThreadExecutor();
    public static final ScheduledThreadPoolExecutor scheduler;
    /**
     * Holds the single repeating refresh task; starting and closing a session each cancel the
     * previous task before anything else happens.
     */
    public static ScheduledFuture<?> refreshTask;

    static {
        ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = new ScheduledThreadPoolExecutor(1);
        // With this policy a cancelled refresh task is dropped from the queue rather than held
        // until its delay ends.
        scheduledThreadPoolExecutor.setRemoveOnCancelPolicy(true);
        scheduler = scheduledThreadPoolExecutor;
    }

    public static void startTracking(Context context) {
        final Context appContext = context.getApplicationContext();
        final SharedPreferences prefs;
        prefs = appContext.getSharedPreferences("smartdriver_shift_prefs", 0);
        if (!isShiftsEnabled(appContext)) return;
        final long now = System.currentTimeMillis();
        // This must run before the session is read. If it removes shiftStart, inferLastClose then
        // sees no shift in progress and plans a new one.
        autoCloseShift(appContext, now);
        final OpenSession session = readOpenSession(prefs);
        final ShiftPlan plan = inferLastClose(prefs, session, now);
        final ScheduledThreadPoolExecutor exec = scheduler;
        // A null plan means the stored session is still alive, so no segments are written and only
        // the refresh task is rescheduled.
        if (plan != null) {
            if (session != null) {
                // A session left open from before is stale here. Its work ends at the last time it
                // was seen, not at now.
                TimeSegment segment = session.lastSeen > session.start
                        ? new TimeSegment(session.start, session.lastSeen, SegmentKind.WORK)
                        : null;
                if (segment != null) appendWorkTime(appContext, segment);
            }
            long gap = plan.closeAt;
            // A closeAt of 0 means there is no earlier session or close, so no pause segment is
            // written. A lost session's gap is saved as UNCLASSIFIED, and any other reason is
            // saved as REST.
            if (gap > 0) {
                ShiftState reason = plan.reason;
                if (reason == null) reason = ShiftState.LOST;

                TimeSegment pause = now > gap
                        ? new TimeSegment(gap,
                                now,
                                reason == ShiftState.LOST ? SegmentKind.UNCLASSIFIED : SegmentKind.REST)
                        : null;
                if (pause != null) appendWorkTime(appContext, pause);
            }
            // The new session starts and is last seen at now. The close keys are cleared so that
            // readers treat it as open.
            SharedPreferences.Editor edit = prefs.edit()
                    .putLong("openStart", now)
                    .putLong("openLastSeen", now)
                    .remove("lastCloseAt")
                    .remove("lastCloseReason");
            if (plan.newShift) {
                edit.putLong("shiftStart", now);
                appContext.getApplicationContext()
                        .getSharedPreferences("smartdriver_shift_prefs", 0)
                        .edit().remove("alertsFired").apply();
                VehicleRecord vehicle = CostStoreHelper.getActiveVehicle(appContext);
                String vLabel;
                if (vehicle == null) {
                    vLabel = "";
                } else {
                    // Only the non-blank parts of the vehicle label are joined
                    ArrayList<String> parts = new ArrayList<>();
                    for (Object part : Arrays.asList(new String[]{vehicle.name, vehicle.plate})) {
                        if (!StringsKt.isBlank((String) part)) parts.add((String) part);
                    }
                    // For example, name "Prius" with a blank plate gives "Prius", and both filled
                    // give "Prius · AB-12-CD".
                    vLabel = String.join(" · ", parts);
                }
                ShiftMetaUtils.saveEntry(appContext, new ShiftEntry(vLabel, now, 124));
            }
            // The commit is synchronous, so the preferences are written before the immediate
            // ShiftTask is queued.
            edit.commit();
            exec.execute(new ShiftTask(appContext, 0));
        }
        if (refreshTask != null) refreshTask.cancel(false);
        refreshTask = null;
        // The first run comes after 120000 ms (2 minutes) and later runs come 2 minutes after each
        // one finishes.
        refreshTask = exec.scheduleWithFixedDelay(
                new ShiftTask(appContext, 1),
                120000L,
                120000L,
                TimeUnit.MILLISECONDS);
    }

    public static void touchLastSeen(OverlayService service) {
        final Context appContext = service.getApplicationContext();
        final SharedPreferences prefs;
        prefs = appContext.getSharedPreferences("smartdriver_shift_prefs", 0);
        // Only an open session, one with openStart above 0, is refreshed; the write is applied
        // asynchronously.
        if (prefs.getLong("openStart", 0L) <= 0) return;
        prefs.edit().putLong("openLastSeen", System.currentTimeMillis()).apply();
    }

    public static void closeOpenSession(Context context, ShiftState reason) {
        final Context appContext;
        final SharedPreferences prefs;
        appContext = context.getApplicationContext();
        final long now;
        now = System.currentTimeMillis();
        // The refresh is cancelled even when there is no open session to close.
        if (refreshTask != null) refreshTask.cancel(false);
        refreshTask = null;
        prefs = appContext.getSharedPreferences("smartdriver_shift_prefs", 0);
        OpenSession session = readOpenSession(prefs);
        if (session == null) return;
        // Unlike the stale case in startTracking, the work segment here runs up to now.
        TimeSegment segment = now > session.start
                ? new TimeSegment(session.start, now, SegmentKind.WORK)
                : null;
        if (segment != null) appendWorkTime(appContext, segment);
        SharedPreferences.Editor edit = prefs.edit()
                .remove("openStart")
                .remove("openLastSeen")
                .putLong("lastCloseAt", now)
                .putString("lastCloseReason", reason.name());
        // Only END removes shiftStart. PAUSE or LOST keep it, so inferLastClose may let the next
        // session continue the same shift.
        if (reason == ShiftState.END) edit.remove("shiftStart");
        edit.commit();
    }

    public static void endShift(Context context) {
        final SharedPreferences prefs;
        prefs = context.getApplicationContext().getSharedPreferences("smartdriver_shift_prefs", 0);
        // This acts only after a session has been closed, turning its recorded reason into END so
        // no later session continues this shift.
        if (prefs.getLong("lastCloseAt", 0L) <= 0) return;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("lastCloseReason", ShiftState.END.name());
        edit.remove("shiftStart");
        edit.commit();
    }

    public static void runInBackground(Function1 job, Context context) {
        ioExecutor.execute(new DispatchRunnable(job, context.getApplicationContext()));
    }

    /**
     * The result is the stored segments followed by an unsaved tail derived from the preferences.
     * A running session adds WORK up to now. A stale one adds WORK up to lastSeen plus
     * UNCLASSIFIED after it, so start 1000, lastSeen 5000 and now 9000 add 1000–5000 WORK and
     * 5000–9000 UNCLASSIFIED.
     */
    public static ArrayList<TimeSegment> collectWorkTimes(Context context, long now) {
        final SharedPreferences prefs;
        List list = readWorkTimes(context);
        prefs = context.getSharedPreferences("smartdriver_shift_prefs", 0);
        OpenSession session = readOpenSession(prefs);
        List segment;
        if (session == null) {
            long lastClose = prefs.getLong("lastCloseAt", 0L);
            if (lastClose <= 0) {
                segment = EmptyList.INSTANCE;
            } else {
                String lastReason = prefs.getString("lastCloseReason", null);
                ShiftState reason;
                if (lastReason != null) {
                    Object parsed;
                    try {
                        parsed = ShiftState.valueOf(lastReason);
                    } catch (Throwable t) {
                        parsed = ResultKt.createFailure(t);
                    }
                    // An unknown name makes valueOf throw, which becomes a Failure and then null,
                    // and the next line treats null as LOST.
                    reason = (ShiftState) (parsed instanceof Failure ? null : parsed);
                } else {
                    reason = null;
                }
                if (reason == null) reason = ShiftState.LOST;

                // Segments of zero or negative length are skipped in every branch, so now equal to
                // the close time adds nothing.
                TimeSegment pause = now > lastClose
                        ? new TimeSegment(lastClose,
                                now,
                                reason == ShiftState.LOST ? SegmentKind.UNCLASSIFIED : SegmentKind.REST)
                        : null;
                if (pause != null) segment = Collections.singletonList(pause);
                else segment = EmptyList.INSTANCE;
            }
        } else if (isSessionAlive(session, now)) {
            TimeSegment work = now > session.start
                    ? new TimeSegment(session.start, now, SegmentKind.WORK)
                    : null;
            if (work != null) segment = Collections.singletonList(work);
            else segment = EmptyList.INSTANCE;
        } else {
            TimeSegment work = session.lastSeen > session.start
                    ? new TimeSegment(session.start, session.lastSeen, SegmentKind.WORK)
                    : null;
            TimeSegment pause = now > session.lastSeen
                    ? new TimeSegment(session.lastSeen, now, SegmentKind.UNCLASSIFIED)
                    : null;
            segment = CollectionsKt.listOfNotNull(new TimeSegment[]{work, pause});
        }
        return new ArrayList<>(CollectionsKt.plus((java.util.Collection<TimeSegment>) list, (Iterable<TimeSegment>) segment));
    }

    public static ArrayList<TimeSegment> collectWorkTimesNow(Context context) {
        return collectWorkTimes(context, System.currentTimeMillis());
    }

    public static boolean isSessionActive(Context context) {
        final long now;
        final SharedPreferences prefs;
        OpenSession session;
        now = System.currentTimeMillis();
        prefs = context.getApplicationContext().getSharedPreferences("smartdriver_shift_prefs", 0);
        session = readOpenSession(prefs);
        return session != null && isSessionAlive(session, now);
    }

    public static String toJson(TimeSegment segment) throws JSONException {
        final JSONObject object;
        object = new JSONObject();
        // The keys f, t and s are the same ones parseWorkTime reads back.
        object.put("f", segment.from);
        object.put("t", segment.to);
        object.put("s", segment.state.name());
        return object.toString();
    }

    public static TimeSegment parseWorkTime(String line) {
        try {
            JSONObject object;
            object = new JSONObject(line);
            TimeSegment segment = new TimeSegment(
                    object.getLong("f"),
                    object.getLong("t"),
                    SegmentKind.valueOf(object.optString("s", "UNCLASSIFIED")));
            return segment;
        } catch (Exception e) {
            return null;
        }
    }

    public static File workTimeFile(Context context) {
        return new File(context.getFilesDir(), "work_time.jsonl");
    }

    public static Long getShiftStart(Context context) {
        final Long shiftStart;
        shiftStart = context.getSharedPreferences("smartdriver_shift_prefs", 0).getLong("shiftStart", 0L);
        // A stored 0 or a negative value means no shift is in progress.
        return (shiftStart > 0L) ? shiftStart : null;
    }

    public static boolean isShiftsEnabled(Context context) {
        return context.getSharedPreferences("smartdriver_shift_prefs", 0)
                .getBoolean("shiftsEnabled", false);
    }

    public static AutoClosed autoCloseShift(Context context, long now) {
        final Context ctx = context.getApplicationContext();
        if (!isShiftsEnabled(ctx)) return null;
        final SharedPreferences prefs = ctx.getSharedPreferences("smartdriver_shift_prefs", 0);
        // Auto-closing needs shifts enabled, a shift in progress and no live session. Because
        // shiftStart is removed on success, repeated calls return null.
        long shiftStart = prefs.getLong("shiftStart", 0L);
        if (shiftStart <= 0) return null;
        OpenSession session = readOpenSession(prefs);
        if (session != null && isSessionAlive(session, now)) return null;
        // The last activity is the stale session's lastSeen, or the recorded close time when no
        // session is open.
        long lastActivity = session != null ? session.lastSeen : prefs.getLong("lastCloseAt", 0L);
        if (lastActivity <= 0) return null;
        ShiftState reason;
        if (session != null) {
            reason = ShiftState.LOST;
        } else {
            String lastReason = prefs.getString("lastCloseReason", null);
            if (lastReason != null) {
                Object parsed;
                try {
                    parsed = ShiftState.valueOf(lastReason);
                } catch (Throwable t) {
                    parsed = ResultKt.createFailure(t);
                }
                reason = (ShiftState) (parsed instanceof Failure ? null : parsed);
            } else {
                reason = null;
            }
        }
        // The work total covers the collected segments from shiftStart up to the last activity, so
        // any pause after it is left out.
        long work = CostStoreHelper.sumWorkTime(collectWorkTimes(ctx, now), shiftStart, lastActivity);
        // Closes after 11 h of pause (30 min when lost), 10 h of work or a 24 h window
        AutoCloseReason blow = reason == null || reason == ShiftState.END || reason == ShiftState.AUTO ? null :
                switch (reason) {
                    case PAUSE -> now - lastActivity > 39600000L ? AutoCloseReason.REST :
                            work >= 36000000L ? AutoCloseReason.WORK_CAP :
                                    lastActivity - shiftStart >= 86400000L ? AutoCloseReason.WINDOW : null;
                    case LOST -> now - lastActivity > 1800000L ? AutoCloseReason.REST :
                            work >= 36000000L ? AutoCloseReason.WORK_CAP :
                                    lastActivity - shiftStart >= 86400000L ? AutoCloseReason.WINDOW : null;
                    default -> throw new NoWhenBranchMatchedException();
                };
        if (blow == null) return null;
        SharedPreferences.Editor edit = prefs.edit()
                .remove("shiftStart")
                .putLong("autoClosedShift", shiftStart)
                .putLong("autoClosedAt", lastActivity)
                .putString("autoClosedReason", blow.name());
        // PAUSE becomes AUTO so inferLastClose later treats the shift as ended.
        if (reason == ShiftState.PAUSE) edit.putString("lastCloseReason", ShiftState.AUTO.name());
        edit.commit();
        Log.i("ShiftLog", "Turno " + shiftStart + " fechado pela app: " + blow);
        return new AutoClosed(shiftStart, lastActivity, blow);
    }

    /**
     * Removes the three marks that autoCloseShift writes.
     */
    public static void clearAutoClosedMarks(Context context) {
        Context appContext = context.getApplicationContext();
        appContext.getSharedPreferences("smartdriver_shift_prefs", 0).edit()
            .remove("autoClosedShift")
            .remove("autoClosedAt")
            .remove("autoClosedReason")
            .commit();
    }

    public static long takePendingSummary(AppCompatActivity activity) {
        Context appContext = activity.getApplicationContext();
        SharedPreferences prefs = appContext.getSharedPreferences("smartdriver_shift_prefs", 0);
        long summary = prefs.getLong("pendingSummary", 0L);
        // The value is read and cleared in one step, so a second call returns 0.
        if (summary > 0L) prefs.edit().remove("pendingSummary").commit();
        return summary;
    }

    public static boolean hasActiveShift(Context context) {
        Context appContext = context.getApplicationContext();
        return getShiftStart(appContext) != null;
    }

    public static boolean hasOpenSession(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("smartdriver_shift_prefs", 0);
        return readOpenSession(prefs) != null;
    }

    public static OpenSession readOpenSession(SharedPreferences prefs) {
        long start = prefs.getLong("openStart", 0L);
        if (start <= 0) return null;
        // When openLastSeen is missing it defaults to the start, which makes the session look
        // stale after 6 minutes.
        long lastSeen = prefs.getLong("openLastSeen", start);
        return new OpenSession(start, lastSeen);
    }

    // A session counts as alive while the overlay runs or for 6 minutes after it was last seen
    public static boolean isSessionAlive(OpenSession session, long now) {
        return OverlayService.running.get() || now - session.lastSeen <= 360000L;
    }

    public static ShiftPlan inferLastClose(SharedPreferences prefs, OpenSession session, long now) {
        ShiftState reason = null;
        String lastReason;
        // Returns null while the session is alive, which startTracking reads as nothing to close.
        if (session != null && isSessionAlive(session, now)) return null;
        long closeAt = session != null ? session.lastSeen : prefs.getLong("lastCloseAt", 0L);
        if (session != null) {
            reason = ShiftState.LOST;
        } else {
            lastReason = prefs.getString("lastCloseReason", null);
            if (lastReason != null) {
                Object o;
                try {
                    o = ShiftState.valueOf(lastReason);
                } catch (Throwable t) {
                    o = ResultKt.createFailure(t);
                }
                reason = (ShiftState) (o instanceof Failure ? null : o);
            }
        }
        // A new shift is the default; only a PAUSE or LOST close with a shift still in progress
        // can keep the old one.
        boolean newShift = true;
        if (closeAt != 0 && prefs.getLong("shiftStart", 0L) > 0 && reason != null) {
            long gap = now - closeAt;
            // A pause keeps the shift for up to 11 h, a lost session for up to 30 min
            switch (reason) {
                case END:
                case AUTO:
                    break;
                case PAUSE:
                    // For example, a pause closed 3 h ago gives gap 10800000 ≤ 39600000, so the
                    // shift continues.
                    newShift = gap > 39600000;
                    break;
                case LOST:
                    newShift = gap > 1800000;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
        return new ShiftPlan(closeAt, reason, newShift);
    }

    public static void appendWorkTime(Context context, TimeSegment segment) {
        try {
            // Each segment becomes one JSON line. A failure is only logged, so that segment is
            // lost rather than passed on to the caller.
            ShiftMetaUtils.appendText(workTimeFile(context), toJson(segment).concat("\n"));
        } catch (Exception e) {
            Log.w("ShiftLog", "Não foi possível guardar o tempo de trabalho: " + e.getMessage());
        }
    }

    public static List<TimeSegment> readWorkTimes(Context context) {
        TimeSegment segment;
        File file = workTimeFile(context);
        boolean exists = file.exists();
        List empty = EmptyList.INSTANCE;
        // A missing file is a normal empty log, not an error.
        if (!exists) return empty;
        try {
            List lines = ShiftMetaUtils.readLines(file);
            ArrayList result = new ArrayList();
            for (Object obj : lines) {
                // Blank and unparsable lines are skipped one by one. An error reading the file as
                // a whole returns the empty list instead.
                segment = StringsKt.isBlank((String) obj) ? null : parseWorkTime((String) obj);
                if (segment != null)
                    result.add(segment);
            }
            return result;
        } catch (Exception e) {
            Log.w("ShiftLog", "Registo de tempo ilegível: " + e.getMessage());
            return empty;
        }
    }
}
