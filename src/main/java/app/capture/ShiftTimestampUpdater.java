package app.capture;

import shift.ShiftEntry;

/**
 * Maps a shift entry to a copy built with the stored timestamp.
 */
public final class ShiftTimestampUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long timestamp;

    public ShiftTimestampUpdater(long j) {
        super(1);
        this.timestamp = j;
    }

    @Override
    public final Object invoke(Object obj) {
        ShiftEntry it = (ShiftEntry) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return ShiftEntry.copy(it, this.timestamp, null, null, null, null, 123);
    }
}
