package app.capture;

import shift.ShiftEntry;

/**
 * Maps a shift entry to a copy built with the stored timestamp.
 */
public final class ShiftTimestampUpdater extends L3.j_2 implements K3.l_2 {
    public final long timestamp;

    public ShiftTimestampUpdater(long j) {
        super(1);
        this.timestamp = j;
    }

    @Override
    public final Object invoke(Object obj) {
        ShiftEntry it = (ShiftEntry) obj;
        L3.i_2.e(it, "it");
        return ShiftEntry.copy(it, this.timestamp, null, null, null, null, 123);
    }
}
