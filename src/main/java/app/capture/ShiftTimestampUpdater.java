package app.capture;

import shift.ShiftEntry;

/**
 * Maps a shift entry to a copy built with the stored odometer start.
 */
public final class ShiftTimestampUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final long kmStart;

    public ShiftTimestampUpdater(long j) {
        super(1);
        this.kmStart = j;
    }

    @Override
    public final Object invoke(Object obj) {
        ShiftEntry it = (ShiftEntry) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
        return ShiftEntry.copy(it, this.kmStart, null, null, null, null, 123);
    }
}
