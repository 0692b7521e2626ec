/*
 * Immutable value recording a time stamp, a worked duration in milliseconds and four amounts named
 * bolt, uber, other and target. equals, hashCode and toString are all based on the six field
 * values.
 */
package shift;

public final class GoalEntry {

    public final long at;
    public final long workedMs;
    public final double bolt;
    public final double uber;
    public final double other;
    public final double target;

    public GoalEntry(long at, long workedMs, double bolt, double uber, double other, double target) {
        this.at = at;
        this.workedMs = workedMs;
        this.bolt = bolt;
        this.uber = uber;
        this.other = other;
        this.target = target;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GoalEntry)) return false;
        GoalEntry entry = (GoalEntry)o;
        if (at != entry.at) return false;
        if (workedMs != entry.workedMs) return false;
        // Amounts are compared with Double.compare rather than ==, so two entries with NaN in the
        // same field are equal, while 0.0 and -0.0 are not. This matches how Double.hashCode
        // treats those values below.
        if (Double.compare(bolt, entry.bolt) != 0) return false;
        if (Double.compare(uber, entry.uber) != 0) return false;
        if (Double.compare(other, entry.other) != 0) return false;
        if (Double.compare(target, entry.target) != 0) return false;
        return true;
    }

    public int hashCode() {
        // Fields are folded in declaration order with the multiplier 31. Long.hashCode of a small
        // non-negative value is the value itself, so at = 7 starts the hash at 7.
        int result = Long.hashCode(at);
        result = result * 31 + Long.hashCode(workedMs);
        result = result * 31 + Double.hashCode(bolt);
        result = result * 31 + Double.hashCode(uber);
        result = result * 31 + Double.hashCode(other);
        result = result * 31 + Double.hashCode(target);
        return result;
    }

    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The text has the form Entry(at=..., workedMs=..., bolt=..., ...), with times as plain
        // millisecond numbers and amounts in Java's default double formatting.
        builder.append("Entry(at=");
        builder.append(at);
        builder.append(", workedMs=");
        builder.append(workedMs);
        builder.append(", bolt=");
        builder.append(bolt);
        builder.append(", uber=");
        builder.append(uber);
        builder.append(", other=");
        builder.append(other);
        builder.append(", target=");
        builder.append(target);
        builder.append(")");
        return builder.toString();
    }

}
