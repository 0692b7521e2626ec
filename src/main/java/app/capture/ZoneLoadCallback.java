package app.capture;

import com.example.smartdriver.MainActivity;

import app.shift.ShiftMetaUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Takes a numeric result and passes it as the new timestamp, together with the stored time, to
 * updateShiftEntry. Always returns unit.
 */
public final class ZoneLoadCallback extends Lambda implements Function1 {
    public final MainActivity activity;
    public final long time;

    public ZoneLoadCallback(MainActivity mainActivity, long j) {
        super(1);
        this.activity = mainActivity;
        this.time = j;
    }

    @Override
    public final Object invoke(Object obj) {
        long longValue = ((Number) obj).longValue();
        ShiftTimestampUpdater shiftTimestampUpdater = new ShiftTimestampUpdater(longValue);
        ShiftMetaUtils.updateEntry(this.activity, this.time, shiftTimestampUpdater);
        return Unit.INSTANCE;
    }
}
