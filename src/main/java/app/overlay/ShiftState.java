/*
 * Immutable snapshot of shift timing in milliseconds: total work, the current consecutive stretch
 * and the last break. AdviceCardView2 colours the consecutive time by its length and hides the
 * last-break line when lastBreakMs is zero or below. Equality compares all three fields exactly,
 * and hashCode mixes the same fields.
 */
package app.overlay;

import util.HashUtils;

public final class ShiftState {
    public final long consecutiveMs;
    public final long lastBreakMs;
    public final long workMs;

    public ShiftState(long workMs, long consecutiveMs, long lastBreakMs) {
        this.workMs = workMs;
        this.consecutiveMs = consecutiveMs;
        this.lastBreakMs = lastBreakMs;
    }

    @Override
    public final boolean equals(Object object) {
        boolean same = false;
        if (this == object) {
            return true;
        }
        if (!(object instanceof ShiftState)) {
            return false;
        }
        ShiftState shiftState = (ShiftState) object;
        if (!(this.workMs == shiftState.workMs)) {
            return false;
        }
        if (!(this.consecutiveMs == shiftState.consecutiveMs)) {
            return false;
        }
        // Only reached after workMs and consecutiveMs matched, so this last field decides the
        // result.
        if (this.lastBreakMs == shiftState.lastBreakMs) {
            same = true;
        }
        return same;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.lastBreakMs) + HashUtils.combineLong(this.consecutiveMs, Long.hashCode(this.workMs) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Shift(workMs=" + this.workMs + ", consecutiveMs=" + this.consecutiveMs + ", lastBreakMs=" + this.lastBreakMs + ")";
    }
}
