/*
 * Immutable value holding one vehicle's cost inputs: id, name, plate, fuel type, consumption, fuel
 * price, a fixed cost with its period, extras and an optional inspection expiry.
 * SaveVehicleListener builds it from the dialog and matches stored vehicles by id alone. equals
 * and hashCode, by contrast, use all ten fields, so two records with the same id but different
 * values are unequal.
 */
package app.costs2;

import kotlin.jvm.internal.Intrinsics;

import util.HashUtils;

public final class VehicleRecord {
    public final double consumption;
    public final double fixedCost;
    /**
     * The period that fixedCost belongs to, taken from the week/month radio group in the save
     * dialog.
     */
    public final FixedPeriod fixedPeriod;
    public final FuelType fuel;
    public final double fuelPrice;
    /**
     * Expiry as epoch milliseconds, or null when no inspection date was set.
     */
    public final Long inspectionUntil;
    public final String id;
    public final double monthlyExtras;
    public final String name;
    public final String plate;

    /**
     * Unlike id, plate, fuel and fixedPeriod, the name and inspectionUntil arguments are not
     * passed to Intrinsics.checkNotNullParameter here.
     */
    public VehicleRecord(String str, String str2, String str3, FuelType fuelType, double d, double d2, double d3, FixedPeriod fixedPeriod2, double d4, Long l) {
        Intrinsics.checkNotNullParameter(str, "id");
        Intrinsics.checkNotNullParameter(str3, "plate");
        Intrinsics.checkNotNullParameter(fuelType, "fuel");
        Intrinsics.checkNotNullParameter(fixedPeriod2, "fixedPeriod");
        this.id = str;
        this.name = str2;
        this.plate = str3;
        this.fuel = fuelType;
        this.consumption = d;
        this.fuelPrice = d2;
        this.fixedCost = d3;
        this.fixedPeriod = fixedPeriod2;
        this.monthlyExtras = d4;
        this.inspectionUntil = l;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VehicleRecord)) {
            return false;
        }
        VehicleRecord vehicleRecord = (VehicleRecord) obj;
        if (!Intrinsics.areEqual((Object) this.id, (Object) vehicleRecord.id)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.name, (Object) vehicleRecord.name)) {
            return false;
        }
        if (!Intrinsics.areEqual((Object) this.plate, (Object) vehicleRecord.plate)) {
            return false;
        }
        if (this.fuel != vehicleRecord.fuel) {
            return false;
        }
        // Double.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, unlike ==.
        if (Double.compare(this.consumption, vehicleRecord.consumption) != 0) {
            return false;
        }
        if (Double.compare(this.fuelPrice, vehicleRecord.fuelPrice) != 0) {
            return false;
        }
        if (Double.compare(this.fixedCost, vehicleRecord.fixedCost) != 0) {
            return false;
        }
        if (this.fixedPeriod != vehicleRecord.fixedPeriod) {
            return false;
        }
        if (Double.compare(this.monthlyExtras, vehicleRecord.monthlyExtras) != 0) {
            return false;
        }
        // areEqual accepts nulls, so two records without an inspection date match here.
        if (!Intrinsics.areEqual((Object) this.inspectionUntil, (Object) vehicleRecord.inspectionUntil)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Fields are folded in declaration order with 31 as the multiplier, starting from id's
        // hash. Name and plate go through HashUtils.combine, and the doubles go through
        // HashUtils.combineDouble.
        int d = HashUtils.combine(HashUtils.combine(this.id.hashCode() * 31, 31, this.name), 31, this.plate);
        int hashCode = (this.fuel.hashCode() + d) * 31;
        int b = HashUtils.combineDouble(this.consumption, hashCode, 31);
        int b2 = HashUtils.combineDouble(this.fuelPrice, b, 31);
        int b3 = HashUtils.combineDouble(this.fixedCost, b2, 31);
        int hashCode2 = (this.fixedPeriod.hashCode() + b3) * 31;
        int b4 = HashUtils.combineDouble(this.monthlyExtras, hashCode2, 31);
        Long l = this.inspectionUntil;
        // A null inspection date contributes 0, and this last term is added without a further
        // multiply.
        return b4 + (l == null ? 0 : l.hashCode());
    }

    public final String toString() {
        String str = this.id;
        String str2 = this.name;
        String str3 = this.plate;
        FuelType fuelType = this.fuel;
        double d = this.consumption;
        double d2 = this.fuelPrice;
        double d3 = this.fixedCost;
        FixedPeriod fixedPeriod2 = this.fixedPeriod;
        double d4 = this.monthlyExtras;
        Long l = this.inspectionUntil;
        // The text starts with "Vehicle(" and lists every field by name, printing null for a
        // missing name or inspection date.
        StringBuilder y = new StringBuilder("Vehicle(id=");
        y.append(str);
        y.append(", name=");
        y.append(str2);
        y.append(", plate=");
        y.append(str3);
        y.append(", fuel=");
        y.append(fuelType);
        y.append(", consumption=");
        y.append(d);
        y.append(", fuelPrice=");
        y.append(d2);
        y.append(", fixedCost=");
        y.append(d3);
        y.append(", fixedPeriod=");
        y.append(fixedPeriod2);
        y.append(", monthlyExtras=");
        y.append(d4);
        y.append(", inspectionUntil=");
        y.append(l);
        y.append(")");
        return y.toString();
    }
}
