/*
 * Holds one shift's record: its start time, vehicle label, odometer readings and earnings from
 * three sources. total() and distance() derive values from the nullable fields, and copy() builds
 * a changed record under a bit mask. equals and hashCode both cover all seven fields.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import util.HashUtils;

public final class ShiftEntry {
    public final long shiftStart;
    public final String vehicle;
    /**
     * The odometer readings and earnings are nullable, and null means not entered; total() and
     * distance() below rely on that.
     */
    public final Long kmStart;
    public final Long kmEnd;
    public final Double bolt;
    public final Double uber;
    public final Double other;

    public ShiftEntry(long shiftStart, String vehicle, Long kmStart, Long kmEnd, Double bolt, Double uber, Double other) {
        this.shiftStart = shiftStart;
        this.vehicle = vehicle;
        this.kmStart = kmStart;
        this.kmEnd = kmEnd;
        this.bolt = bolt;
        this.uber = uber;
        this.other = other;
    }

    // Bit 2 of the mask selects an empty vehicle label
    public ShiftEntry(String vehicle, long shiftStart, int mask) {
        // Both odometer readings and all three earnings are passed as null, so a record made here
        // reports null from both total() and distance(). For example, mask 124 leaves bit 2 clear,
        // so the given label is kept.
        this(shiftStart,
                (mask & 2) != 0 ? "" : vehicle,
                null,
                null,
                null,
                null,
                null);
    }

    public final Double total() {
        // The result is null only when all three earnings are null; otherwise a missing one counts
        // as 0. For example, bolt 12.5, uber null and other 3.0 give 15.5.
        return this.bolt == null && this.uber == null && this.other == null ? null : Double.valueOf((this.bolt != null ? this.bolt.doubleValue() : 0.0d) + (this.uber != null ? this.uber.doubleValue() : 0.0d) + (this.other != null ? this.other.doubleValue() : 0.0d));
    }

    public final Long distance() {
        Long end;
        // Both readings are needed. An end below the start yields null rather than a negative
        // distance: 1000 to 1120 gives 120, but 1120 to 1000 gives null.
        if (this.kmStart != null && (end = this.kmEnd) != null) {
            long endValue = end;
            long startValue = this.kmStart;
            if (endValue >= startValue) {
                return Long.valueOf(end - startValue);
            }
            return null;
        }
        return null;
    }

    /**
     * Each mask bit keeps the entry's own value instead of the argument: 8 for kmEnd, 16 for bolt,
     * 32 for uber and 64 for other. shiftStart and vehicle always come from the entry, and kmStart
     * always comes from newKmStart.
     */
    public static ShiftEntry copy(ShiftEntry entry, Long newKmStart, Long newKmEnd, Double newBolt, Double newUber, Double newOther, int mask) {
        long shiftStart = entry.shiftStart;
        String vehicle = entry.vehicle;
        Long kmEnd = (mask & 8) != 0 ? entry.kmEnd : newKmEnd;
        Double bolt = (mask & 16) != 0 ? entry.bolt : newBolt;
        Double uber = (mask & 32) != 0 ? entry.uber : newUber;
        Double other = (mask & 64) != 0 ? entry.other : newOther;
        return new ShiftEntry(shiftStart, vehicle, newKmStart, kmEnd, bolt, uber, other);
    }

    public final String toString() {
        return "Entry(shiftStart=" + this.shiftStart + ", vehicle=" + this.vehicle + ", kmStart=" + this.kmStart + ", kmEnd=" + this.kmEnd + ", bolt=" + this.bolt + ", uber=" + this.uber + ", other=" + this.other + ")";
    }

    public final int hashCode() {
        // Each field is folded into a running value multiplied by 31, with null fields adding 0.
        int hashVehicle = HashUtils.combine(Long.hashCode(this.shiftStart) * 31, 31, this.vehicle);
        Long kmStart = this.kmStart;
        int hashKmStart = (hashVehicle + (kmStart == null ? 0 : kmStart.hashCode())) * 31;
        Long kmEnd = this.kmEnd;
        int hashKmEnd = (hashKmStart + (kmEnd == null ? 0 : kmEnd.hashCode())) * 31;
        Double bolt = this.bolt;
        int hashBolt = (hashKmEnd + (bolt == null ? 0 : bolt.hashCode())) * 31;
        Double uber = this.uber;
        int hashUber = (hashBolt + (uber == null ? 0 : uber.hashCode())) * 31;
        Double other = this.other;
        return hashUber + (other != null ? other.hashCode() : 0);
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ShiftEntry)) {
            return false;
        }
        ShiftEntry entry = (ShiftEntry) other;
        // Intrinsics.areEqual treats two nulls as equal, so two records that both lack a reading
        // still match.
        return this.shiftStart == entry.shiftStart && Intrinsics.areEqual(this.vehicle, entry.vehicle) && Intrinsics.areEqual(this.kmStart, entry.kmStart) && Intrinsics.areEqual(this.kmEnd, entry.kmEnd) && Intrinsics.areEqual(this.bolt, entry.bolt) && Intrinsics.areEqual(this.uber, entry.uber) && Intrinsics.areEqual(this.other, entry.other);
    }
}
