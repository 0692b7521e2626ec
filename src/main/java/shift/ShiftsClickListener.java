package shift;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.shifts.ShiftCalendarActivity;
import com.example.smartdriver.shifts.ShiftGoalActivity;
import com.example.smartdriver.shifts.ShiftQrActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.example.smartdriver.stats.StatsActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * kind picks the action; every kind of 7 and above opens the goal screen.
 */
public final class ShiftsClickListener implements View.OnClickListener {
    public final int kind;
    public final ShiftsActivity activity;

    public ShiftsClickListener(ShiftsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShiftsActivity shiftsActivity = this.activity;
        switch (this.kind) {
            case 0:
                int defaultIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                // While a shift is active, only an info dialog with one button is shown and no
                // reset choice is offered.
                if (ShiftTracker.hasActiveShift(shiftsActivity)) {
                    N1.MaterialAlertDialogBuilder activeShiftDialog = new N1.MaterialAlertDialogBuilder(shiftsActivity);
                    activeShiftDialog.o(2131886899);
                    activeShiftDialog.i(2131886898);
                    activeShiftDialog.l(17039370, null);
                    activeShiftDialog.g();
                    return;
                }
                N1.MaterialAlertDialogBuilder alertDialogBuilder = new N1.MaterialAlertDialogBuilder(shiftsActivity);
                alertDialogBuilder.o(2131886904);
                alertDialogBuilder.i(2131886902);
                // The positive button opens the kind 3 choice dialog, and the neutral button runs
                // the kind 0 reset. The neutral text and listener are set directly on the
                // builder's params.
                alertDialogBuilder.l(2131886901, new ShiftsDialogListener(shiftsActivity, 3));
                alertDialogBuilder.j(2131886516, null);
                ShiftsDialogListener neutralListener = new ShiftsDialogListener(shiftsActivity, 0);
                e.AlertParams params = (e.AlertParams) alertDialogBuilder.b;
                params.k = params.a.getText(2131886903);
                params.l = neutralListener;
                TextView textView = alertDialogBuilder.g().h.o;
                if (textView != null) {
                    textView.setTextColor(z.ContextCompat.getColor(shiftsActivity, 2131034779));
                    return;
                }
                return;
            case 1:
                int profileIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, DriverProfileActivity.class));
                return;
            case 2:
                int calendarIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftCalendarActivity.class));
                return;
            case 3:
                int qrIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftQrActivity.class));
                return;
            case 4:
                int firstPickerIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                // Kinds 4 and 5 both open the period picker and differ only in the callback kind,
                // 1 or 2.
                shiftsActivity.showPeriodPicker(new ShiftsActivityCallback(shiftsActivity, 1));
                return;
            case 5:
                int secondPickerIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.showPeriodPicker(new ShiftsActivityCallback(shiftsActivity, 2));
                return;
            case 6:
                int statsIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                int defaultTab = StatsActivity.DEFAULT_TAB;
                g3.StatsNavigator.open(shiftsActivity);
                return;
            default:
                int goalIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                // skip_question is set, and a failure to start the screen is ignored.
                try {
                    shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftGoalActivity.class).putExtra("skip_question", true));
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
