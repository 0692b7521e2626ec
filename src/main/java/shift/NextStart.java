/*
 * Immutable value describing how the next shift starts: whether to resume, the worked and paused
 * totals carried over in milliseconds, and any auto-closed shift. The constructor's mask lets a
 * caller request defaults instead of values. equals and hashCode cover all four fields.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;

/** Estado com que o próximo turno arranca. */
public final class NextStart {
    public final boolean resume;
    public final long workedMs;
    public final long pausedMs;
    public final AutoClosed unclosed;

    public NextStart(boolean resume, long workedMs, long pausedMs, AutoClosed unclosed, int mask) {
        // Os bits de mask repõem os valores por omissão.
        this.resume = resume;
        // Bit 2 zeroes workedMs, bit 4 zeroes pausedMs and bit 8 sets unclosed to null; resume is
        // always taken as passed. Example: mask 6 with 5000 and 300 gives workedMs 0 and pausedMs
        // 0.
        this.workedMs = (mask & 2) != 0 ? 0L : workedMs;
        this.pausedMs = (mask & 4) != 0 ? 0L : pausedMs;
        this.unclosed = (mask & 8) != 0 ? null : unclosed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NextStart)) return false;
        NextStart that = (NextStart) other;
        if (this.resume != that.resume) return false;
        if (this.workedMs != that.workedMs) return false;
        if (this.pausedMs != that.pausedMs) return false;
        // unclosed may be null; areEqual treats two nulls as equal and otherwise delegates to
        // AutoClosed.equals.
        return Intrinsics.areEqual(this.unclosed, that.unclosed);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        result = prime * result + (resume ? 1 : 0);
        result = prime * result + Long.hashCode(workedMs);
        result = prime * result + Long.hashCode(pausedMs);
        result = prime * result + (unclosed == null ? 0 : unclosed.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "NextStart(resume=" + resume + ", workedMs=" + workedMs + ", pausedMs=" + pausedMs + ", unclosed=" + unclosed + ")";
    }
}
