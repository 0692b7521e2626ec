/*
 * Immutable value for one shift: its from and to bounds, its work and break durations in
 * milliseconds, and its number of short stops. Equality, hashing and the text form all use these
 * five fields.
 */
package shift;

import util.HashUtils;

public final class Shift {
    public final long from;
    public final long to;
    public final long workMs;
    public final long breakMs;
    public final int shortStops;

    public Shift(long from, long to, long workMs, long breakMs, int shortStops) {
        this.from = from;
        this.to = to;
        this.workMs = workMs;
        this.breakMs = breakMs;
        this.shortStops = shortStops;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof Shift)) {
                return false;
            }
            Shift shift = (Shift) obj;
            if (this.from != shift.from || this.to != shift.to || this.workMs != shift.workMs || this.breakMs != shift.breakMs || this.shortStops != shift.shortStops) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // from, to, workMs and breakMs are folded with a multiplier of 31 at each step, then
        // shortStops is added; these are the fields equals compares.
        return Integer.hashCode(this.shortStops) + HashUtils.combineLong(this.breakMs, HashUtils.combineLong(this.workMs, HashUtils.combineLong(this.to, Long.hashCode(this.from) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        return "Shift(from=" + from + ", to=" + to + ", workMs=" + workMs + ", breakMs=" + breakMs + ", shortStops=" + shortStops + ")";
    }
}
