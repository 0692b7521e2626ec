/*
 * Click handler that opens a DatePickerDialog for the inspection expiry. The picker starts on the
 * date held in the shared Ref if there is one, and on today otherwise. The same Ref, button, text
 * view and activity go to an InspectionDateSetListener, which applies the choice.
 */
package app.costs2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.smartdriver.costs.CostsActivity;

import java.util.Calendar;

public final class InspectionDatePickerListener implements View.OnClickListener {
    public final Ref.ObjectRef $inspectionUntil;
    public final Button button;
    public final TextView expiryText;
    public final CostsActivity activity;

    public InspectionDatePickerListener(Ref.ObjectRef inspectionUntil, Button button, TextView textView, CostsActivity costsActivity) {
        this.$inspectionUntil = inspectionUntil;
        this.activity = costsActivity;
        this.button = button;
        this.expiryText = textView;
    }

    public final void onClick(View view) {
        int i = CostsActivity.INITIAL_VALUE;
        Intrinsics.checkNotNullParameter(this.$inspectionUntil, "$inspectionUntil");
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Calendar calendar = Calendar.getInstance();
        // A null element means no date is set yet, so the calendar keeps the current time.
        Long l = (Long) this.$inspectionUntil.element;
        if (l != null) {
            calendar.setTimeInMillis(l.longValue());
        }
        // Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. MONTH is zero-based, which matches
        // what DatePickerDialog expects.
        new DatePickerDialog(this.activity, new InspectionDateSetListener(this.$inspectionUntil, this.button, this.expiryText, this.activity), calendar.get(1), calendar.get(2), calendar.get(5)).show();
    }
}
