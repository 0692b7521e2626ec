/*
 * Immutable value object holding the outcome of a shift earnings calculation: hours, invoiced and
 * gross hourly figures, deductions, and nullable vehicle cost, kept amount, net hourly rate,
 * distance and per-kilometre figures, plus a flag about the distance. equals and hashCode span all
 * eleven fields. Nullable fields compare null-aware and hash to 0 when null, and doubles compare
 * through Double.compare.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class CalcResult {
    /**
     * Flag stored alongside km; it is the last term of both equals and hashCode and adds 1 to the
     * hash when true, so otherwise identical results with different flags are unequal.
     */
    public final boolean kmEstimated;
    public final double deductions;
    public final double grossPerHour;
    /**
     * The boxed fields in this block can each be absent, so readers must null-check them before
     * unboxing.
     */
    public final Double keptPerKm;
    public final Double kept;
    public final Long km;
    public final double invoiced;
    public final double hours;
    public final Double netPerHour;
    public final Double perKm;
    public final Double vehicleCost;

    /**
     * The parameter order differs from the field declaration order, with hours first and
     * kmEstimated last; pass arguments by this signature.
     */
    public CalcResult(double hours, double invoiced, double grossPerHour, double deductions, Double vehicleCost,
            Double kept, Double netPerHour, Long km, Double perKm, Double keptPerKm, boolean kmEstimated) {
        this.hours = hours;
        this.invoiced = invoiced;
        this.grossPerHour = grossPerHour;
        this.deductions = deductions;
        this.vehicleCost = vehicleCost;
        this.kept = kept;
        this.netPerHour = netPerHour;
        this.km = km;
        this.perKm = perKm;
        this.keptPerKm = keptPerKm;
        this.kmEstimated = kmEstimated;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalcResult)) {
            return false;
        }
        CalcResult calcResult = (CalcResult) obj;
        return Double.compare(this.hours, calcResult.hours) == 0 && Double.compare(this.invoiced, calcResult.invoiced) == 0 && Double.compare(this.grossPerHour, calcResult.grossPerHour) == 0 && Double.compare(this.deductions, calcResult.deductions) == 0 && Intrinsics.areEqual(this.vehicleCost, calcResult.vehicleCost) && Intrinsics.areEqual(this.kept, calcResult.kept) && Intrinsics.areEqual(this.netPerHour, calcResult.netPerHour) && Intrinsics.areEqual(this.km, calcResult.km) && Intrinsics.areEqual(this.perKm, calcResult.perKm) && Intrinsics.areEqual(this.keptPerKm, calcResult.keptPerKm) && this.kmEstimated == calcResult.kmEstimated;
    }

    @Override
    public final int hashCode() {
        // The four primitive doubles are folded first, starting from hours, before the nullable
        // fields are mixed in.
        int combineDouble = HashUtils.combineDouble(this.deductions, HashUtils.combineDouble(this.grossPerHour, HashUtils.combineDouble(this.invoiced, Double.hashCode(this.hours) * 31, 31), 31), 31);
        Double d = this.vehicleCost;
        // Each nullable field adds 0 when null before the running total is multiplied by 31. A
        // null vehicleCost and a vehicleCost of 0.0 therefore hash alike, because
        // Double.valueOf(0.0).hashCode() is 0, yet they stay unequal.
        int hashCode = (combineDouble + (d == null ? 0 : d.hashCode())) * 31;
        Double d2 = this.kept;
        int hashCode2 = (hashCode + (d2 == null ? 0 : d2.hashCode())) * 31;
        Double d3 = this.netPerHour;
        int hashCode3 = (hashCode2 + (d3 == null ? 0 : d3.hashCode())) * 31;
        Long l = this.km;
        int hashCode4 = (hashCode3 + (l == null ? 0 : l.hashCode())) * 31;
        Double d4 = this.perKm;
        int hashCode5 = (hashCode4 + (d4 == null ? 0 : d4.hashCode())) * 31;
        Double d5 = this.keptPerKm;
        return ((hashCode5 + (d5 != null ? d5.hashCode() : 0)) * 31) + (this.kmEstimated ? 1 : 0);
    }

    @Override
    public final String toString() {
        // The printed label is Result, not the class name.
        return "Result(hours=" + this.hours + ", invoiced=" + this.invoiced + ", grossPerHour=" + this.grossPerHour + ", deductions=" + this.deductions + ", vehicleCost=" + this.vehicleCost + ", kept=" + this.kept + ", netPerHour=" + this.netPerHour + ", km=" + this.km + ", perKm=" + this.perKm + ", keptPerKm=" + this.keptPerKm + ", kmEstimated=" + this.kmEstimated + ")";
    }
}
