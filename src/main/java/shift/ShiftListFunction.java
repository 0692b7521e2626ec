package shift;

import K3.Function1;
import app.costs.CostStoreHelper;

import java.util.ArrayList;

/**
 * The element type of list depends on kind. Kind 0 maps a segment to its work time over the 86 400
 * 000 ms (24 h) before the segment's end. Other kinds append the string to list and return Unit.
 */
public final class ShiftListFunction extends L3.Lambda implements Function1 {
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
                L3.Intrinsics.checkNotNullParameter(timeSegment, "it");
                long end = timeSegment.to;
                // Work time in the 24 hours before this segment's end.
                return Long.valueOf(CostStoreHelper.sumWorkMillis(this.list, end - 86400000, end));
            default:
                String str = (String) obj;
                L3.Intrinsics.checkNotNullParameter(str, "it");
                this.list.add(str);
                return x3.Unit.INSTANCE;
        }
    }
}
