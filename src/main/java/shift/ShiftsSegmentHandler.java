/*
 * Adapts one-argument callbacks for the shifts screen: the segment list is passed to the UI
 * thread, and a chosen period becomes a background export. For exports the handler's kind is
 * mapped onto ShiftsIndexedAction's kind, and the work is queued through the activity's
 * runInBackground.
 */
package shift;

import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.referral.DispatchRunnable;

/**
 * One-argument shifts callback. Kind 0 receives the segment list. Other kinds receive a period
 * in days and start a PDF export (kind 1) or a CSV export (any other kind) as a background task.
 */
public final class ShiftsSegmentHandler extends Lambda implements Function1 {
    public final int kind;

    public final ShiftsActivity activity;

    public ShiftsSegmentHandler(ShiftsActivity shiftsActivity, int kind) {
        super(1);
        this.kind = kind;
        this.activity = shiftsActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                // The segment list must be non-null; it is delivered with runOnUiThread through
                // DispatchRunnable code 7, so view updates happen on the main thread.
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(list, "segments");
                ShiftsActivity shiftsActivity = this.activity;
                shiftsActivity.runOnUiThread(new DispatchRunnable(7, shiftsActivity, list));
                return Unit.INSTANCE;
            case 1:
                // The argument must be a Number, otherwise the cast throws. Handler kind 1 becomes
                // action kind 0 (PDF), and any other kind becomes action kind 1 (CSV); for example
                // invoke(30) on a kind 2 handler queues a 30-day CSV export.
                ShiftsIndexedAction shiftsIndexedAction = new ShiftsIndexedAction(this.activity, ((Number) obj).intValue(), 0);
                int shiftsIndex = ShiftsActivity.DEFAULT_INDEX;
                this.activity.runInBackground(shiftsIndexedAction);
                return Unit.INSTANCE;
            default:
                ShiftsIndexedAction shiftsIndexedAction2 = new ShiftsIndexedAction(this.activity, ((Number) obj).intValue(), 1);
                int shiftsIndex2 = ShiftsActivity.DEFAULT_INDEX;
                this.activity.runInBackground(shiftsIndexedAction2);
                return Unit.INSTANCE;
        }
    }
}
