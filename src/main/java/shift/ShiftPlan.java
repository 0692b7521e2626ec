/*
 * Immutable plan for closing a shift: the time to close at, the state given as the reason, and
 * whether a new shift follows. Equality and hashing cover all three fields. reason may be null,
 * which hashes as 0, and it is compared by identity.
 */
package shift;

public final class ShiftPlan {
    public final long closeAt;
    public final ShiftState reason;
    public final boolean newShift;

    public ShiftPlan(long closeAt, ShiftState reason, boolean newShift) {
        this.closeAt = closeAt;
        this.reason = reason;
        this.newShift = newShift;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ShiftPlan)) return false;
        ShiftPlan that = (ShiftPlan) other;
        if (this.closeAt != that.closeAt) return false;
        if (this.reason != that.reason) return false;
        return this.newShift == that.newShift;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + Long.hashCode(closeAt);
        result = prime * result + (reason == null ? 0 : reason.hashCode());
        result = prime * result + (newShift ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The text is labelled "Plan" rather than with the class name, so log output reads
        // Plan(...).
        return "Plan(closeAt=" + closeAt + ", reason=" + reason + ", newShift=" + newShift + ")";
    }
}
