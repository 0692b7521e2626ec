/*
 * Comparator whose ordering rule is chosen by a variant number fixed at construction, so one class
 * serves several sorts. Variants 0 and 1 order shifts by ascending start, and 5 orders them
 * descending. Variant 2 orders entries by shift start, while 3, 4 and 6 order time segments by
 * start. Variant 8 orders views by top edge, 9 uses natural ordering and 11 orders map entries by
 * Integer value. Any other value orders views by elevation, highest first.
 */
package shift;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.costs.CostStoreHelper;

import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;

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
                // The arguments are swapped, which puts the latest start first.
                return CostStoreHelper.compareNullable(((Shift) obj2).from, ((Shift) obj).from);
            case 6:
                return CostStoreHelper.compareNullable(((TimeSegment) obj).from, ((TimeSegment) obj2).from);
            case 8:
                View view = (View) obj;
                View view2 = (View) obj2;
                return view.getTop() - view2.getTop();
            case 9:
                // Throws ClassCastException if the elements are not Comparable.
                return ((Comparable) obj).compareTo((Comparable) obj2);
            case 11:
                Map.Entry entry3 = (Map.Entry) obj;
                Map.Entry entry4 = (Map.Entry) obj2;
                // Entry values must be non-null Integers, or the cast or the compareTo call fails.
                return ((Integer) entry3.getValue()).compareTo((Integer) entry4.getValue());
            default:
                // Views with higher Z come first. Equal Z returns 0, so a stable sort keeps such
                // views in their original order.
                float elevation = ViewCompat.getZ((View) obj);
                float elevation2 = ViewCompat.getZ((View) obj2);
                if (elevation > elevation2) {
                    return -1;
                }
                return elevation < elevation2 ? 1 : 0;
        }
    }
}
