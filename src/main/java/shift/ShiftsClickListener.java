/*
 * Handles clicks on the shifts screen by kind: a guarded reset flow, two period pickers, and
 * navigation to the profile, calendar, QR, stats and goal screens. A reset is refused while a
 * shift is active. Otherwise its dialog offers export first, cancel or reset, and passes the
 * chosen button to ShiftsDialogListener. Every kind outside 0 to 6 opens the goal screen.
 */
package shift;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.DriverProfileActivity;
import com.example.smartdriver.shifts.ShiftCalendarActivity;
import com.example.smartdriver.shifts.ShiftGoalActivity;
import com.example.smartdriver.shifts.ShiftQrActivity;
import com.example.smartdriver.shifts.ShiftsActivity;
import com.example.smartdriver.stats.StatsActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import androidx.core.content.ContextCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class ShiftsClickListener implements View.OnClickListener {
    /**
     * Kinds 0 to 6 have their own branch; any other value takes the goal-screen branch.
     */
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
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                // Resetting is blocked while a shift is active; this dialog only informs and its
                // button does nothing else.
                if (ShiftTracker.hasActiveShift(shiftsActivity)) {
                    MaterialAlertDialogBuilder activeShiftDialog = new MaterialAlertDialogBuilder(shiftsActivity);
                    activeShiftDialog.setTitle(R.string.shifts_reset_blocked_title);
                    activeShiftDialog.setMessage(R.string.shifts_reset_blocked_body);
                    activeShiftDialog.setPositiveButton(17039370, null);
                    activeShiftDialog.show();
                    return;
                }
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(shiftsActivity);
                alertDialogBuilder.setTitle(R.string.shifts_reset_title);
                alertDialogBuilder.setMessage(R.string.shifts_reset_body);
                // The positive button is export first, not the reset; ShiftsDialogListener kind 3
                // opens the export format choice.
                alertDialogBuilder.setPositiveButton(R.string.shifts_reset_export_first, new ShiftsDialogListener(shiftsActivity, 3));
                alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                ShiftsDialogListener neutralListener = new ShiftsDialogListener(shiftsActivity, 0);
                // The neutral button performs the reset through ShiftsDialogListener kind 0.
                alertDialogBuilder.setNeutralButton(R.string.shifts_reset_confirm, neutralListener);
                // The button can only be fetched after show, so its colour is set on the shown
                // dialog; if it is null, the colouring is skipped.
                TextView textView = alertDialogBuilder.show().getButton(DialogInterface.BUTTON_NEUTRAL);
                if (textView != null) {
                    textView.setTextColor(ContextCompat.getColor(shiftsActivity, R.color.sd_danger));
                    return;
                }
                return;
            case 1:
                int profileIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, DriverProfileActivity.class));
                return;
            case 2:
                int calendarIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftCalendarActivity.class));
                return;
            case 3:
                int qrIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftQrActivity.class));
                return;
            case 4:
                int firstPickerIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                // Both pickers open the same period dialog and differ only in the handler kind, 1
                // or 2, that receives the choice.
                shiftsActivity.showPeriodDialog(new ShiftsSegmentHandler(shiftsActivity, 1));
                return;
            case 5:
                int secondPickerIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.showPeriodDialog(new ShiftsSegmentHandler(shiftsActivity, 2));
                return;
            case 6:
                int statsIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startActivity(new Intent(shiftsActivity, StatsActivity.class));
                return;
            default:
                int goalIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                try {
                    // The goal screen is opened with skip_question set; any failure to start it is
                    // swallowed.
                    shiftsActivity.startActivity(new Intent(shiftsActivity, ShiftGoalActivity.class).putExtra("skip_question", true));
                    return;
                } catch (Exception ignored) {
                    return;
                }
        }
    }
}
