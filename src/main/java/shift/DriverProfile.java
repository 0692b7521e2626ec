/*
 * Immutable record of a driver's and operator's identification data. The six String fields are
 * rejected when null but may be blank, while the two Long timestamps may be null. Equality and
 * hashing cover all nine fields, and isEmpty decides whether there is anything to generate from.
 * DriverProfileClickListener saves instances built from the form and reads confirmedAt from the
 * saved one.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.HashUtils;

public final class DriverProfile {
    public final String cmtvde;
    public final Long cmtvdeUntil;
    public final String name;
    public final String nif;

    /**
     * A non-null value is what DriverProfileClickListener reads as already confirmed; it then
     * shows the info dialog instead of the confirm dialog.
     */
    public final Long confirmedAt;

    public final boolean independent;

    public final String operatorName;

    public final String operatorNif;

    public final String operatorLicence;

    /**
     * Null is refused for the six strings through Kotlin null checks, which throw; empty or blank
     * strings pass.
     */
    public DriverProfile(String name, String nif, String cmtvde, Long cmtvdeUntil, boolean independent, String operatorName, String operatorNif, String operatorLicence, Long confirmedAt) {
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(nif, "nif");
        Intrinsics.checkNotNullParameter(cmtvde, "cmtvde");
        Intrinsics.checkNotNullParameter(operatorName, "operatorName");
        Intrinsics.checkNotNullParameter(operatorNif, "operatorNif");
        Intrinsics.checkNotNullParameter(operatorLicence, "operatorLicence");
        this.name = name;
        this.nif = nif;
        this.cmtvde = cmtvde;
        this.cmtvdeUntil = cmtvdeUntil;
        this.independent = independent;
        this.operatorName = operatorName;
        this.operatorNif = operatorNif;
        this.operatorLicence = operatorLicence;
        this.confirmedAt = confirmedAt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DriverProfile)) {
            return false;
        }
        DriverProfile driverProfile = (DriverProfile) obj;
        // The nullable Longs go through areEqual, so two profiles with a null confirmedAt match on
        // that field.
        return Intrinsics.areEqual(this.name, driverProfile.name) && Intrinsics.areEqual(this.nif, driverProfile.nif) && Intrinsics.areEqual(this.cmtvde, driverProfile.cmtvde) && Intrinsics.areEqual(this.cmtvdeUntil, driverProfile.cmtvdeUntil) && this.independent == driverProfile.independent && Intrinsics.areEqual(this.operatorName, driverProfile.operatorName) && Intrinsics.areEqual(this.operatorNif, driverProfile.operatorNif) && Intrinsics.areEqual(this.operatorLicence, driverProfile.operatorLicence) && Intrinsics.areEqual(this.confirmedAt, driverProfile.confirmedAt);
    }

    /**
     * True when all six String fields are blank. cmtvdeUntil, independent and confirmedAt do not
     * affect the result.
     */
    public final boolean isEmpty() {
        return StringsKt.isBlank(this.name) && StringsKt.isBlank(this.nif) && StringsKt.isBlank(this.cmtvde) && StringsKt.isBlank(this.operatorName) && StringsKt.isBlank(this.operatorNif) && StringsKt.isBlank(this.operatorLicence);
    }

    @Override
    public final int hashCode() {
        // Each step multiplies by 31 before the next field is added; null Longs add 0, and
        // independent adds 1 or 0.
        int hash = HashUtils.combine(HashUtils.combine(this.name.hashCode() * 31, 31, this.nif), 31, this.cmtvde);
        Long until = this.cmtvdeUntil;
        int hash2 = HashUtils.combine(HashUtils.combine(HashUtils.combine((((hash + (until == null ? 0 : until.hashCode())) * 31) + (this.independent ? 1 : 0)) * 31, 31, this.operatorName), 31, this.operatorNif), 31, this.operatorLicence);
        Long confirmed = this.confirmedAt;
        return hash2 + (confirmed != null ? confirmed.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The text starts with "Data(" rather than the class name.
        return "Data(name=" + this.name + ", nif=" + this.nif + ", cmtvde=" + this.cmtvde + ", cmtvdeUntil=" + this.cmtvdeUntil + ", independent=" + this.independent + ", operatorName=" + this.operatorName + ", operatorNif=" + this.operatorNif + ", operatorLicence=" + this.operatorLicence + ", confirmedAt=" + this.confirmedAt + ")";
    }
}
