/*
 * Immutable per-day chart entry holding the day's start in epoch milliseconds, the invoiced amount
 * and a nullable kept amount, with value-based equals, hashCode and toString.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class DayBar {
    public final long dayStart;
    public final Double kept;
    public final double invoiced;

    /**
     * Arguments run dayStart, invoiced, kept. A null kept is rendered by SummaryFragment.bindBar
     * as invoiced-only text.
     */
    public DayBar(long j, double d, Double d2) {
        this.dayStart = j;
        this.invoiced = d;
        this.kept = d2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DayBar)) {
            return false;
        }
        DayBar dayBar = (DayBar) obj;
        return this.dayStart == dayBar.dayStart && Double.compare(this.invoiced, dayBar.invoiced) == 0 && Intrinsics.areEqual(this.kept, dayBar.kept);
    }

    @Override
    public final int hashCode() {
        int combineDouble = HashUtils.combineDouble(this.invoiced, Long.hashCode(this.dayStart) * 31, 31);
        Double d = this.kept;
        return combineDouble + (d == null ? 0 : d.hashCode());
    }

    @Override
    public final String toString() {
        return "Bar(dayStart=" + this.dayStart + ", invoiced=" + this.invoiced + ", kept=" + this.kept + ")";
    }
}
