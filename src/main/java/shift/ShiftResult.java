/*
 * Immutable value holding an hourly rate, a remaining amount, a needed time and a spare time in
 * milliseconds, and two flags. equals, hashCode and toString make it a value type over all six
 * fields, compared in declaration order.
 */
package shift;

public final class ShiftResult {

    public final double perHour;
    public final double remaining;
    public final long neededMs;
    public final boolean reached;
    public final long roomMs;
    public final boolean overLegalRoom;

    public ShiftResult(double perHour, double remaining, long neededMs, boolean reached, long roomMs, boolean overLegalRoom) {
        this.perHour = perHour;
        this.remaining = remaining;
        this.neededMs = neededMs;
        this.reached = reached;
        this.roomMs = roomMs;
        this.overLegalRoom = overLegalRoom;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ShiftResult)) return false;
        ShiftResult other = (ShiftResult)o;
        // Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0,
        // consistent with Double.hashCode.
        if (Double.compare(perHour, other.perHour) != 0) return false;
        if (Double.compare(remaining, other.remaining) != 0) return false;
        if (neededMs != other.neededMs) return false;
        if (reached != other.reached) return false;
        if (roomMs != other.roomMs) return false;
        if (overLegalRoom != other.overLegalRoom) return false;
        return true;
    }

    public int hashCode() {
        int result = Double.hashCode(perHour);
        result = result * 31 + Double.hashCode(remaining);
        result = result * 31 + Long.hashCode(neededMs);
        // Each flag adds 1 when true and 0 when false. Two more multiply-by-31 steps follow
        // reached, so flipping it changes the hash by 961, while flipping overLegalRoom changes it
        // by 1.
        int flag = reached ? 1 : 0;
        result = result * 31 + (flag != 0 ? 1 : flag);
        result = result * 31 + Long.hashCode(roomMs);
        flag = overLegalRoom ? 1 : 0;
        result = result * 31 + (flag != 0 ? 1 : flag);
        return result;
    }

    /**
     * Output has the form Result(perHour=..., ...), with the times as plain millisecond numbers
     * and the flags as true or false.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Result(perHour=");
        builder.append(perHour);
        builder.append(", remaining=");
        builder.append(remaining);
        builder.append(", neededMs=");
        builder.append(neededMs);
        builder.append(", reached=");
        builder.append(reached);
        builder.append(", roomMs=");
        builder.append(roomMs);
        builder.append(", overLegalRoom=");
        builder.append(overLegalRoom);
        builder.append(")");
        return builder.toString();
    }

}
