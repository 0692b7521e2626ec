/*
 * Runnable that hands a worked time and a TvdeLimit to ShiftGoalActivity and redraws its summary.
 * It skips the update entirely while the activity is finishing or already destroyed.
 */
package shift;

import com.example.smartdriver.shifts.ShiftGoalActivity;

public final class ApplyGoalRunnable implements Runnable {

    public final ShiftGoalActivity activity;
    public final long timestamp;
    public final TvdeLimit session;

    public ApplyGoalRunnable(ShiftGoalActivity activity, long timestamp, TvdeLimit session) {
        this.activity = activity;
        this.timestamp = timestamp;
        this.session = session;
    }

    public final void run() {
        ShiftGoalActivity target = this.activity;
        TvdeLimit limit = this.session;
        if (!target.isFinishing() && !target.isDestroyed()) {
            // Both fields are assigned before updateSummary runs, so the refreshed summary reads
            // the new time and limit.
            target.goalTimeMillis = timestamp;
            target.currentShift = limit;
            target.updateSummary();
        }
    }

}
