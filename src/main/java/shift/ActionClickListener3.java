/*
 * Runs a stored no-argument callback when its view is clicked. Every branch ends by invoking the
 * same callback; the variant chosen at construction only decides whether the callback is
 * null-checked first, and under which parameter name.
 */
package shift;

import android.view.View;

import com.example.smartdriver.history.HistoryMapActivity;
import com.example.smartdriver.shifts.ShiftCalendarActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener3 implements View.OnClickListener {
    /**
     * Branch selector for onClick: 0 and any value other than 1 null-check the callback before
     * calling it, while 1 calls it without a check.
     */
    public final int variant;
    public final Function0 factory;

    public ActionClickListener3(Function0 callback0, int i) {
        this.variant = i;
        this.factory = callback0;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function0 callback0 = this.factory;
        switch (this.variant) {
            case 0:
                int i = ShiftCalendarActivity.defaultValue;
                Intrinsics.checkNotNullParameter(callback0, "$it");
                callback0.invoke();
                return;
            case 1:
                callback0.invoke();
                return;
            default:
                Intrinsics.checkNotNullParameter(callback0, "$onApply");
                callback0.invoke();
                return;
        }
    }
}
