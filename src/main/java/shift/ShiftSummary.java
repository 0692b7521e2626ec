/*
 * Immutable summary of a period from startedAt to endsAt. It holds a shift count, work, break and
 * unclassified durations in milliseconds, the number of days over a limit and a check string.
 * equals and hashCode cover all eight fields, and toString lists them in declaration order.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;

public final class ShiftSummary {

    public final long startedAt;
    public final long endsAt;
    public final int shifts;
    public final long workMs;
    public final long breakMs;
    public final long unclassifiedMs;
    public final int daysOverLimit;
    public final String check;

    public ShiftSummary(long startedAt, long endsAt, int shifts, long workMs, long breakMs, 
                        long unclassifiedMs, int daysOverLimit, String check) {
        this.startedAt = startedAt;
        this.endsAt = endsAt;
        this.shifts = shifts;
        this.workMs = workMs;
        this.breakMs = breakMs;
        this.unclassifiedMs = unclassifiedMs;
        this.daysOverLimit = daysOverLimit;
        this.check = check;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShiftSummary)) return false;
        ShiftSummary other = (ShiftSummary)o;
        if (startedAt != other.startedAt) return false;
        if (endsAt != other.endsAt) return false;
        if (shifts != other.shifts) return false;
        if (workMs != other.workMs) return false;
        if (breakMs != other.breakMs) return false;
        if (unclassifiedMs != other.unclassifiedMs) return false;
        if (daysOverLimit != other.daysOverLimit) return false;
        // Intrinsics.areEqual accepts null on either side, so two summaries whose check is null
        // compare equal here.
        if (!Intrinsics.areEqual(check, other.check)) return false;
        return true;
    }

    public int hashCode() {
        int result = Long.hashCode(startedAt);
        result = result * 31 + Long.hashCode(endsAt);
        // Integer.hashCode returns the int itself, so shifts and daysOverLimit enter the hash
        // unchanged.
        result = result * 31 + Integer.hashCode(shifts);
        result = result * 31 + Long.hashCode(workMs);
        result = result * 31 + Long.hashCode(breakMs);
        result = result * 31 + Long.hashCode(unclassifiedMs);
        result = result * 31 + Integer.hashCode(daysOverLimit);
        // check.hashCode() is called directly, so hashCode throws NullPointerException when check
        // is null, and callers must pass a non-null check. Only this step follows daysOverLimit,
        // so raising it from 0 to 1 raises the hash by exactly 31, with int arithmetic wrapping on
        // overflow.
        result = result * 31 + check.hashCode();
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The output begins with Summary(from= followed by startedAt and then endsAt, both printed
        // as plain millisecond numbers rather than formatted dates.
        builder.append("Summary(from=");
        builder.append(startedAt);
        builder.append("");
        builder.append(endsAt);
        builder.append(", shifts=");
        builder.append(shifts);
        builder.append(", workMs=");
        builder.append(workMs);
        builder.append(", breakMs=");
        builder.append(breakMs);
        builder.append(", unclassifiedMs=");
        builder.append(unclassifiedMs);
        builder.append(", daysOverLimit=");
        builder.append(daysOverLimit);
        builder.append(", check=");
        builder.append(check);
        builder.append(")");
        return builder.toString();
    }

}
