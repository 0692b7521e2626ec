package shift;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.costs.CostStoreHelper;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Variant selects the ordering. 0 and 1 sort Shift by start ascending and 5 descending, via
 * swapped operands. 2 sorts ShiftEntry by shiftStart, and 3, 4 and 6 sort TimeSegment by from.
 */
public final class SortComparator implements Comparator {
    public final int variant;

    public SortComparator(int i) {
        this.variant = i;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.variant) {
            case 0:
                return CostStoreHelper.compareNullable(((Shift) obj).from, ((Shift) obj2).from);
            case 1:
                return CostStoreHelper.compareNullable(((Shift) obj).from, ((Shift) obj2).from);
            case 2:
                return CostStoreHelper.compareNullable(((ShiftEntry) obj).shiftStart, ((ShiftEntry) obj2).shiftStart);
            case 3:
                return CostStoreHelper.compareNullable(((TimeSegment) obj).from, ((TimeSegment) obj2).from);
            case 4:
                return CostStoreHelper.compareNullable(((TimeSegment) obj).from, ((TimeSegment) obj2).from);
            case 5:
                return CostStoreHelper.compareNullable(((Shift) obj2).from, ((Shift) obj).from);
            case 6:
                return CostStoreHelper.compareNullable(((TimeSegment) obj).from, ((TimeSegment) obj2).from);
            case 7:
                return ((D2.c_2) obj).c((D2.c_2) obj2);
            case 8:
                View view = (View) obj;
                View view2 = (View) obj2;
                return view.getTop() - view2.getTop();
            case 9:
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 10:
                j0.m entry = (j0.m) obj;
                j0.m entry2 = (j0.m) obj2;
                RecyclerView recyclerView = entry.d;
                // Order: entries with non-null d first, then those with a true, then larger b
                // first, then smaller c first.
                boolean z = recyclerView == null;
                if (z != (entry2.d == null)) {
                    return z ? 1 : -1;
                }
                boolean z2 = entry.a;
                if (z2 != entry2.a) {
                    return !z2 ? 1 : -1;
                }
                int i = entry2.b - entry.b;
                return i == 0 ? entry.c - entry2.c : i;
            case 11:
                Map.Entry entry3 = (Map.Entry) obj;
                Map.Entry entry4 = (Map.Entry) obj2;
                // Ascending by Integer value; a null value throws.
                return ((Integer) entry3.getValue()).compareTo((Integer) entry4.getValue());
            case 12:
                return ((p.f) obj).b - ((p.f) obj2).b;
            case 13:
                // By a ascending, ties broken by b ascending, using comparisons rather than
                // subtraction.
                v1.b_2 point = (v1.b_2) obj;
                v1.b_2 point2 = (v1.b_2) obj2;
                com.google.android.gms.common.internal.H_2.h(point);
                com.google.android.gms.common.internal.H_2.h(point2);
                int i2 = point.a;
                int i3 = point2.a;
                if (i2 != i3) {
                    return i2 < i3 ? -1 : 1;
                }
                int i4 = point.b;
                int i5 = point2.b;
                if (i4 != i5) {
                    return i4 < i5 ? -1 : 1;
                }
                return 0;
            default:
                // Higher elevation comes first, and equal elevations tie.
                float elevation = ViewCompat.getZ((View) obj);
                float elevation2 = ViewCompat.getZ((View) obj2);
                if (elevation > elevation2) {
                    return -1;
                }
                return elevation < elevation2 ? 1 : 0;
        }
    }
}
