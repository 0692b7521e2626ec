/*
 * Immutable value describing a shift that was closed without the user closing it: when it began,
 * when it ended, and the reason. Equality and hashing both cover all three fields, in the same
 * order.
 */
package shift;

/** Turno fechado automaticamente. */
public final class AutoClosed {
    public final long shiftStart;
    /** Momento em que o turno acabou. */
    public final long endedAt;
    public final AutoCloseReason reason;

    public AutoClosed(long shiftStart, long endedAt, AutoCloseReason reason) {
        this.shiftStart = shiftStart;
        this.endedAt = endedAt;
        this.reason = reason;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AutoClosed)) return false;
        AutoClosed that = (AutoClosed) other;
        if (this.shiftStart != that.shiftStart) return false;
        if (this.endedAt != that.endedAt) return false;
        // reason is compared by identity, so two instances match only when they hold the very same
        // reason object.
        return this.reason == that.reason;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + Long.hashCode(shiftStart);
        result = prime * result + Long.hashCode(endedAt);
        // reason must not be null here, because its hashCode is called directly; equals, by
        // contrast, treats two null reasons as equal.
        result = prime * result + reason.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "AutoClosed(shiftStart=" + shiftStart + ", endedAt=" + endedAt + ", reason=" + reason + ")";
    }
}
