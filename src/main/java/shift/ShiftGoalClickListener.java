/*
 * One listener class serves three click actions of ShiftGoalActivity, chosen by mode. Mode 0
 * closes the screen, and mode 1 swaps the question panel for the calculator panel and refreshes
 * the summary. Any other mode saves a positive goal to shared preferences and then closes the
 * screen.
 */
package shift;

import android.view.View;
import android.widget.LinearLayout;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.ShiftGoalActivity;

public final class ShiftGoalClickListener implements View.OnClickListener {

    public final int mode;
    public final ShiftGoalActivity activity;

    public ShiftGoalClickListener(ShiftGoalActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    public final void onClick(View view) {
        ShiftGoalActivity target = this.activity;
        switch(mode) {
            case 0:
            int flag = ShiftGoalActivity.defaultFlag;
            target.finish();
            break;
            case 1:
            flag = ShiftGoalActivity.defaultFlag;
            ((LinearLayout)target.findViewById(R.id.layout_goal_question)).setVisibility(8);
            ((LinearLayout)target.findViewById(R.id.layout_goal_calculator)).setVisibility(0);
            target.updateSummary();
            break;
            default:
            flag = ShiftGoalActivity.defaultFlag;
            double goal = target.readAmount(R.id.et_goal_target);
            // Only a positive target is stored as the new goal
            if (goal > (double)0) {
                long now = System.currentTimeMillis();
                // goalTimeMillis is the worked time last written to the activity, for example by
                // ApplyGoalRunnable.
                long workedMs = target.goalTimeMillis;
                double bolt = target.readAmount(R.id.et_goal_bolt);
                double uber = target.readAmount(R.id.et_goal_uber);
                double other = target.readAmount(R.id.et_goal_other);
                // Every value goes into the smartdriver_shift_prefs file, opened in private mode
                // (0), through one editor. apply() updates the in-memory values at once and writes
                // to disk in the background. Amounts are narrowed to float, which keeps about
                // seven significant digits, so 1234.5678 reads back as about 1234.5677.
                target.getApplicationContext().getSharedPreferences("smartdriver_shift_prefs", 0).edit().putLong("goalAt", now).putLong("goalWorkedMs", workedMs).putFloat("goalBolt", (float)bolt).putFloat("goalUber", (float)uber).putFloat("goalOther", (float)other).putFloat("goalTarget", (float)goal).apply();
            }
            // finish runs whether or not a goal was saved. A zero, negative or NaN target
            // therefore closes the screen and leaves the stored values untouched.
            target.finish();
        }
    }

}
