/*
 * Holds one day's work, break and unclassified time in milliseconds, along with its short-stop
 * count, its first and last activity times, and the largest work total over any rolling 24 hours.
 * It also works out how much break is still owed. Equality and hashing cover all eight fields, the
 * nullable times included, so rows compare by value.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import util.HashUtils;

public final class DayRow {
    public final long dayStart;
    public final long workMs;
    public final long breakMs;
    public final long unclassifiedMs;
    public final int shortStops;
    /**
     * Null when the day has no recorded start; equals compares it in a null-safe way, and hashCode
     * counts null as 0.
     */
    public final Long firstStart;
    public final Long lastEnd;
    public final long maxRolling24hMs;

    public DayRow(long dayStart, long workMs, long breakMs, long unclassifiedMs, int shortStops, Long firstStart, Long lastEnd, long maxRolling24hMs) {
        this.dayStart = dayStart;
        this.workMs = workMs;
        this.breakMs = breakMs;
        this.unclassifiedMs = unclassifiedMs;
        this.shortStops = shortStops;
        this.firstStart = firstStart;
        this.lastEnd = lastEnd;
        this.maxRolling24hMs = maxRolling24hMs;
    }

    /** Break time still owed: 45 min above 9 h of work, 30 min from 6 h, minus the break taken, never negative. */
    public final long missingBreakMs() {
        long workMs = this.workMs;
        // Example: 7 h of work (25,200,000 ms) with 20 min of break owes 1,800,000 − 1,200,000 =
        // 600,000 ms. Exactly 9 h still owes only 30 min, because the 45-minute tier needs
        // strictly more than 9 h.
        return RangesKt.coerceAtLeast((workMs > 32400000 ? 2700000 : workMs >= 21600000 ? 1800000 : 0) - this.breakMs, 0);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof DayRow)) {
                return false;
            }
            DayRow other = (DayRow) obj;
            if (this.dayStart != other.dayStart || this.workMs != other.workMs || this.breakMs != other.breakMs || this.unclassifiedMs != other.unclassifiedMs || this.shortStops != other.shortStops || !Intrinsics.areEqual(this.firstStart, other.firstStart) || !Intrinsics.areEqual(this.lastEnd, other.lastEnd) || this.maxRolling24hMs != other.maxRolling24hMs) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order with a multiplier of 31 at each step, using the
        // same fields that equals compares, so equal rows hash alike.
        int partial = HashUtils.combine(this.shortStops, HashUtils.combineLong(this.unclassifiedMs, HashUtils.combineLong(this.breakMs, HashUtils.combineLong(this.workMs, Long.hashCode(this.dayStart) * 31, 31), 31), 31), 31);
        Long firstStart = this.firstStart;
        int lastEndHash = 0;
        // A null firstStart or lastEnd adds 0 at its step instead of a hash.
        int hashCode = (partial + (firstStart == null ? 0 : firstStart.hashCode())) * 31;
        Long lastEnd = this.lastEnd;
        if (lastEnd != null) {
            lastEndHash = lastEnd.hashCode();
        }
        return Long.hashCode(this.maxRolling24hMs) + ((hashCode + lastEndHash) * 31);
    }

    @Override
    public final String toString() {
        return "DayRow(dayStart=" + dayStart + ", workMs=" + workMs + ", breakMs=" + breakMs + ", unclassifiedMs=" + unclassifiedMs + ", shortStops="
                + shortStops + ", firstStart=" + firstStart + ", lastEnd=" + lastEnd + ", maxRolling24hMs=" + maxRolling24hMs + ")";
    }
}
