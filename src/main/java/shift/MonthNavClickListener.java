/*
 * Month navigation button handler for the shift calendar. Variant 0 moves the activity's shared
 * calendar back one month, and any other value moves it forward; either way the calendar view is
 * then rebuilt.
 */
package shift;

import android.view.View;

import com.example.smartdriver.shifts.ShiftCalendarActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MonthNavClickListener implements View.OnClickListener {
    public final int variant;
    public final ShiftCalendarActivity activity;

    public MonthNavClickListener(ShiftCalendarActivity shiftCalendarActivity, int i) {
        this.variant = i;
        this.activity = shiftCalendarActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ShiftCalendarActivity shiftCalendarActivity = this.activity;
        switch (this.variant) {
            case 0:
                int i = ShiftCalendarActivity.defaultValue;
                Intrinsics.checkNotNullParameter(shiftCalendarActivity, "this$0");
                // Field 2 is Calendar.MONTH, and add rolls the year over, so January minus one
                // month gives December of the prior year. refreshCalendar must follow the change,
                // or the grid keeps showing the old month.
                shiftCalendarActivity.calendar.add(2, -1);
                shiftCalendarActivity.refreshCalendar();
                return;
            default:
                int i2 = ShiftCalendarActivity.defaultValue;
                Intrinsics.checkNotNullParameter(shiftCalendarActivity, "this$0");
                shiftCalendarActivity.calendar.add(2, 1);
                shiftCalendarActivity.refreshCalendar();
                return;
        }
    }
}
