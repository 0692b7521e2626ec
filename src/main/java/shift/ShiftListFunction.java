/*
 * One-argument function whose behaviour depends on kind, sharing the list given at construction.
 * Kind 0 maps a time segment to the work time summed over that list within the 24 hours ending
 * where the segment ends. Any other kind appends its string argument to the list and returns Unit.
 */
package shift;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.costs.CostStoreHelper;

import java.util.ArrayList;

public final class ShiftListFunction extends Lambda implements Function1 {
    public final int kind;
    public final ArrayList list;

    public ShiftListFunction(int kind, ArrayList list) {
        super(1);
        this.kind = kind;
        this.list = list;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                TimeSegment timeSegment = (TimeSegment) obj;
                Intrinsics.checkNotNullParameter(timeSegment, "it");
                // Example: a segment ending at 100,000,000 ms sums work between 13,600,000 and
                // 100,000,000.
                long end = timeSegment.to;
                // Work time in the 24 hours before this segment's end.
                return Long.valueOf(CostStoreHelper.sumWorkTime(this.list, end - 86400000, end));
            default:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "it");
                this.list.add(str);
                return Unit.INSTANCE;
        }
    }
}
