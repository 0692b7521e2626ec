/*
 * Shared TextWatcher that reacts only once an edit is complete. Kind 0 refreshes a
 * ShiftGoalActivity summary, kind 1 refreshes a ShiftSummaryActivity's totals, and any other kind
 * calls nothing. The before-change and on-change callbacks do no work, so each text change leads
 * to one recalculation in afterTextChanged.
 */
package shift;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;

import com.example.smartdriver.shifts.ShiftGoalActivity;
import com.example.smartdriver.shifts.ShiftSummaryActivity;
import com.google.android.material.textfield.TextInputLayout;

public final class GoalTextWatcher implements TextWatcher {

    public final int kind;
    public final KeyEvent.Callback target;

    /**
     * kind must match the type of target, because afterTextChanged casts target to the class that
     * kind selects. A mismatch throws ClassCastException on the first edit.
     */
    public GoalTextWatcher(KeyEvent.Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    private final void ignoreFifth(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreFirst(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreFourth(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreSecond(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreSixth(int start, int before, int count, CharSequence text) {
    }

    private final void ignoreThird(int start, int before, int count, CharSequence text) {
    }

    public final void afterTextChanged(Editable editable) {
        KeyEvent.Callback callback = this.target;
        switch(kind) {
            case 0:
            int goalFlag = ShiftGoalActivity.defaultFlag;
            ((ShiftGoalActivity)callback).updateSummary();
            break;
            case 1:
            int summaryFlag = ShiftSummaryActivity.DEFAULT_FLAG;
            ((ShiftSummaryActivity)callback).updateTotals();
            break;
            // Any kind other than 0 or 1 still casts target to TextInputLayout, so the target must
            // be one, even though nothing is then called on it.
            default:
            TextInputLayout layout = (TextInputLayout)callback;
        }
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
        int watcherKind = kind;
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        int watcherKind = kind;
    }

}
