/*
 * Handles buttons of the shifts reset and export dialogs by kind. Kind 0 performs the reset. The
 * default kind opens a format choice whose PDF and CSV buttons come back here as kinds 1 and 2.
 * Those kinds each start a different background action on the shifts screen.
 */
package shift;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.jvm.internal.Intrinsics;

public final class ShiftsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ShiftsActivity activity;

    public ShiftsDialogListener(ShiftsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ShiftsActivity shiftsActivity = this.activity;
        switch (this.kind) {
            case 0:
                int resetIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                Context applicationContext = shiftsActivity.getApplicationContext();
                // The reset task gets the application context rather than the activity and is
                // queued on the shared scheduler.
                ShiftTracker.scheduler.execute(new ShiftTask(applicationContext, 2));
                // The stored confirmation time is removed along with the queued reset.
                shiftsActivity.getSharedPreferences("smartdriver_driver_prefs", 0).edit().remove("confirmedAt").apply();
                // The toast is shown as soon as the task is queued, so the reset task may not have
                // run yet.
                Toast.makeText(shiftsActivity, R.string.shifts_reset_done, 0).show();
                // Reloading goes through ShiftsSegmentHandler kind 0 and is started only after the
                // reset task has been queued.
                ShiftTracker.runInBackground(new ShiftsSegmentHandler(shiftsActivity, 0), shiftsActivity);
                return;
            case 1:
                int firstTaskIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.runInBackground(new ShiftsActionFunction(shiftsActivity, 0));
                return;
            case 2:
                int secondTaskIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.runInBackground(new ShiftsActionFunction(shiftsActivity, 1));
                return;
            default:
                int choiceIndex = ShiftsActivity.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(shiftsActivity);
                alertDialogBuilder.setTitle(R.string.shifts_export_format_title);
                // PDF maps to kind 1 and CSV to kind 2; the neutral button only cancels.
                alertDialogBuilder.setPositiveButton(R.string.shifts_export_pdf, new ShiftsDialogListener(shiftsActivity, 1));
                alertDialogBuilder.setNegativeButton(R.string.shifts_export_csv, new ShiftsDialogListener(shiftsActivity, 2));
                alertDialogBuilder.setNeutralButton(R.string.cancel, null);
                alertDialogBuilder.show();
                return;
        }
    }
}
