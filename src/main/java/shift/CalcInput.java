/*
 * Immutable value object bundling the inputs of a shift earnings calculation: worked time in
 * milliseconds, an optional distance, the invoiced amount, an optional vehicle record, and weekly
 * hours, percentage and per-hour settings. equals and hashCode cover all eight fields, so two
 * inputs built from the same values match and can serve as map keys.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;
import app.costs2.VehicleRecord;

public final class CalcInput {
    public final VehicleRecord vehicle;
    /**
     * Nullable distance; a null km only equals another null, and it contributes 0 to the hash.
     */
    public final Long km;
    public final double invoiced;
    public final long workedMs;
    public final double weeklyHours;
    public final double taxReservePct;
    public final double commissionPct;
    public final double fallbackKmPerHour;

    /**
     * The argument order differs from the field order: workedMs comes first and commissionPct
     * precedes taxReservePct, so positional callers must follow this signature rather than the
     * field list.
     */
    public CalcInput(long workedMs, Long km, double invoiced, VehicleRecord vehicle, double weeklyHours,
            double commissionPct, double taxReservePct, double fallbackKmPerHour) {
        this.workedMs = workedMs;
        this.km = km;
        this.invoiced = invoiced;
        this.vehicle = vehicle;
        this.weeklyHours = weeklyHours;
        this.commissionPct = commissionPct;
        this.taxReservePct = taxReservePct;
        this.fallbackKmPerHour = fallbackKmPerHour;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CalcInput)) {
            return false;
        }
        CalcInput calcInput = (CalcInput) obj;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==,
        // so equality stays consistent with the Double.hashCode values used in hashCode.
        return this.workedMs == calcInput.workedMs && Intrinsics.areEqual(this.km, calcInput.km) && Double.compare(this.invoiced, calcInput.invoiced) == 0 && Intrinsics.areEqual(this.vehicle, calcInput.vehicle) && Double.compare(this.weeklyHours, calcInput.weeklyHours) == 0 && Double.compare(this.commissionPct, calcInput.commissionPct) == 0 && Double.compare(this.taxReservePct, calcInput.taxReservePct) == 0 && Double.compare(this.fallbackKmPerHour, calcInput.fallbackKmPerHour) == 0;
    }

    @Override
    public final int hashCode() {
        // The hash is folded field by field with a multiplier of 31, starting from workedMs; null
        // km and null vehicle each add 0 before the next multiplication.
        int hashCode = Long.hashCode(this.workedMs) * 31;
        Long l = this.km;
        int combineDouble = HashUtils.combineDouble(this.invoiced, (hashCode + (l == null ? 0 : l.hashCode())) * 31, 31);
        VehicleRecord vehicleRecord = this.vehicle;
        return Double.hashCode(this.fallbackKmPerHour) + HashUtils.combineDouble(this.taxReservePct, HashUtils.combineDouble(this.commissionPct, HashUtils.combineDouble(this.weeklyHours, (combineDouble + (vehicleRecord != null ? vehicleRecord.hashCode() : 0)) * 31, 31), 31), 31);
    }

    @Override
    public final String toString() {
        // The printed label is Input, not the class name, which matters when searching logs for
        // these values.
        return "Input(workedMs=" + this.workedMs + ", km=" + this.km + ", invoiced=" + this.invoiced + ", vehicle=" + this.vehicle + ", weeklyHours=" + this.weeklyHours + ", commissionPct=" + this.commissionPct + ", taxReservePct=" + this.taxReservePct + ", fallbackKmPerHour=" + this.fallbackKmPerHour + ")";
    }
}
