package app.capture;

import com.example.smartdriver.MainActivity;

import app.shift.ShiftMetaUtils;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Takes a numeric result and passes it as the new odometer start, together with the stored shift
 * start, to updateEntry. Always returns unit.
 */
public final class ZoneLoadCallback extends Lambda implements Function1 {
    public final MainActivity activity;
    public final long shiftStart;

    public ZoneLoadCallback(MainActivity mainActivity, long j) {
        super(1);
        this.activity = mainActivity;
        this.shiftStart = j;
    }

    @Override
    public final Object invoke(Object obj) {
        long kmStart = ((Number) obj).longValue();
        ShiftTimestampUpdater shiftTimestampUpdater = new ShiftTimestampUpdater(kmStart);
        ShiftMetaUtils.updateEntry(this.activity, this.shiftStart, shiftTimestampUpdater);
        return Unit.INSTANCE;
    }
}
