package shift;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.concurrent.ScheduledThreadPoolExecutor;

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
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                Context applicationContext = shiftsActivity.getApplicationContext();
                // The application context is passed so the queued task does not hold the activity.
                ShiftTracker.scheduler.execute(new ContextRunnable(applicationContext, 2));
                // confirmedAt is removed along with the reset so the driver confirmation is asked
                // again.
                shiftsActivity.getSharedPreferences("smartdriver_driver_prefs", 0).edit().remove("confirmedAt").apply();
                Toast.makeText(shiftsActivity, 2131886900, 0).show();
                ShiftTracker.loadShiftsAsync(new ShiftsActivityCallback(shiftsActivity, 0), shiftsActivity);
                return;
            case 1:
                int firstTaskIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startBackgroundTask(new ShiftsActivityTask(shiftsActivity, 0));
                return;
            case 2:
                int secondTaskIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                shiftsActivity.startBackgroundTask(new ShiftsActivityTask(shiftsActivity, 1));
                return;
            default:
                int choiceIndex = ShiftsActivity.DEFAULT_INDEX;
                L3.Intrinsics.checkNotNullParameter(shiftsActivity, "this$0");
                // Every kind of 3 and above builds a choice dialog. Positive runs task 0 and
                // negative runs task 1. The neutral button has no listener and only closes the
                // dialog.
                N1.MaterialAlertDialogBuilder alertDialogBuilder = new N1.MaterialAlertDialogBuilder(shiftsActivity);
                alertDialogBuilder.o(2131886915);
                alertDialogBuilder.l(2131886944, new ShiftsDialogListener(shiftsActivity, 1));
                alertDialogBuilder.j(2131886932, new ShiftsDialogListener(shiftsActivity, 2));
                e.AlertParams params = (e.AlertParams) alertDialogBuilder.b;
                params.k = params.a.getText(2131886516);
                params.l = null;
                alertDialogBuilder.g();
                return;
        }
    }
}
