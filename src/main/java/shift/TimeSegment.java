/*
 * Immutable time span with start, end and a kind, compared by all three.
 */
package shift;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import util.HashUtils;

public final class TimeSegment {

    public final long from;

    public final long to;
    public final SegmentKind state;

    public TimeSegment(long from, long to, SegmentKind segmentKind) {
        Intrinsics.checkNotNullParameter(segmentKind, "state");
        this.from = from;
        this.to = to;
        this.state = segmentKind;
    }

    public final long getDuration() {
        // A reversed span is clamped to zero: from 1000 to 400 gives 0, not -600.
        return RangesKt.coerceAtLeast(this.to - this.from, 0L);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TimeSegment)) {
            return false;
        }
        TimeSegment segment = (TimeSegment) obj;
        if (this.from != segment.from) {
            return false;
        }
        if (this.to != segment.to) {
            return false;
        }
        // State is compared by reference with ==, so only the same SegmentKind instance matches.
        return this.state == segment.state;
    }

    @Override
    public final int hashCode() {
        // The hash mixes from, then to, then adds the state's hash.
        return this.state.hashCode() + HashUtils.combineLong(this.to, Long.hashCode(this.from) * 31, 31);
    }

    @Override
    public final String toString() {
        return "Segment(from=" + this.from + ", to=" + this.to + ", state=" + this.state + ")";
    }
}
