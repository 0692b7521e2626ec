/*
 * Predicate that picks work segments by their end time; it is called as a one-argument function
 * and returns a boxed Boolean.
 */
package shift;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/** Matches work segments that end within (from, to]. */
public final class WorkSegmentEndFilter extends Lambda implements Function1 {
    public final long from;
    public final long to;

    public WorkSegmentEndFilter(long from, long to) {
        super(1);
        this.from = from;
        this.to = to;
    }

    @Override
    public final Object invoke(Object obj) {
        TimeSegment timeSegment = (TimeSegment) obj;
        Intrinsics.checkNotNullParameter(timeSegment, "it");
        SegmentKind segmentKind = SegmentKind.WORK;
        long end = timeSegment.to;
        // The lower bound is exclusive and the upper inclusive: a segment ending exactly at from
        // is left out, one ending at to is kept, and a segment that is not work never matches.
        if (timeSegment.state != segmentKind || end <= this.from || end > this.to) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }
}
