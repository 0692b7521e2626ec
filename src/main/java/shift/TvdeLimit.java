/*
 * Immutable record of used and remaining milliseconds plus an optional period start and a rolling
 * value, with value equality over all four fields.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class TvdeLimit {
    /**
     * Null is allowed and matches only another null in equals, adding 0 to the hash.
     */
    public final Long periodStart;
    public final long rollingMs;
    public final long roomMs;
    public final long usedMs;

    /**
     * The parameters run used, room, periodStart, rolling, which differs from the field
     * declaration order; callers must pass arguments in this order.
     */
    public TvdeLimit(long usedMs, long roomMs, Long periodStart, long rollingMs) {
        this.usedMs = usedMs;
        this.roomMs = roomMs;
        this.periodStart = periodStart;
        this.rollingMs = rollingMs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TvdeLimit)) {
            return false;
        }
        TvdeLimit other = (TvdeLimit) obj;
        return this.usedMs == other.usedMs && this.roomMs == other.roomMs && Intrinsics.areEqual(this.periodStart, other.periodStart) && this.rollingMs == other.rollingMs;
    }

    @Override
    public final int hashCode() {
        int hash = HashUtils.combineLong(this.roomMs, Long.hashCode(this.usedMs) * 31, 31);
        Long start = this.periodStart;
        // rollingMs is added last, after the period start's hash has been scaled by 31.
        return Long.hashCode(this.rollingMs) + ((hash + (start == null ? 0 : start.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "TvdeLimit(usedMs=" + this.usedMs + ", roomMs=" + this.roomMs + ", periodStart=" + this.periodStart + ", rollingMs=" + this.rollingMs + ")";
    }
}
