/*
 * Handles the two buttons on the shift summary screen. Kind 0 toggles between viewing and editing:
 * the first press makes fields editable, and the next saves the start and end kilometres and
 * closes. Any other kind shows the saved message and closes without writing anything.
 */
package shift;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import app.referral.OfferCaptureLambda;
import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;
import com.example.smartdriver.shifts.ShiftSummaryActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SummaryClickListener implements View.OnClickListener {
    public final int kind;
    public final ShiftSummaryActivity activity;

    public SummaryClickListener(ShiftSummaryActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ShiftSummaryActivity shiftSummaryActivity = this.activity;
        switch (this.kind) {
            case 0:
                int summaryFlag = ShiftSummaryActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(shiftSummaryActivity, "this$0");
                if (shiftSummaryActivity.editable) {
                    // Kilometre fields are trimmed and parsed as whole numbers; blank or invalid
                    // input becomes null and is passed on that way.
                    Long firstValue = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) ((EditText) shiftSummaryActivity.findViewById(R.id.shift_summary_startKm)).getText().toString()).toString());
                    Long secondValue = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) ((EditText) shiftSummaryActivity.findViewById(R.id.shift_summary_endKm)).getText().toString()).toString());
                    // The stored entry is picked by the shift start time, and the two parsed
                    // values go to the update.
                    ShiftMetaUtils.updateEntry(shiftSummaryActivity, shiftSummaryActivity.shiftStart, new OfferCaptureLambda(firstValue, secondValue, shiftSummaryActivity, 2));
                    Toast.makeText(shiftSummaryActivity, R.string.summary_saved, 0).show();
                    shiftSummaryActivity.finish();
                    return;
                }
                // The first press only switches to edit mode; nothing is saved until the next
                // press.
                shiftSummaryActivity.editable = true;
                shiftSummaryActivity.applyEditableState();
                ((EditText) shiftSummaryActivity.findViewById(R.id.shift_summary_bolt)).requestFocus();
                return;
            default:
                int closeFlag = ShiftSummaryActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(shiftSummaryActivity, "this$0");
                // The saved message is shown even though this branch stores nothing.
                Toast.makeText(shiftSummaryActivity, R.string.summary_saved, 0).show();
                shiftSummaryActivity.finish();
                return;
        }
    }
}
