/*
 * Receives the date picked in the inspection dialog and turns it into an end-of-day timestamp in
 * the device's time zone. It stores that timestamp in the shared Ref that the save listener later
 * reads. It then asks CostsActivity.bindExpiryViews to refresh the button and the expiry text.
 */
package app.costs2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.example.smartdriver.costs.CostsActivity;

import java.util.Calendar;

public final class InspectionDateSetListener implements DatePickerDialog.OnDateSetListener {
    public final Ref.ObjectRef $inspectionUntil;
    public final Button button;
    public final CostsActivity activity;
    public final TextView expiryText;

    public InspectionDateSetListener(Ref.ObjectRef inspectionUntil, Button button, TextView textView, CostsActivity costsActivity) {
        this.$inspectionUntil = inspectionUntil;
        this.button = button;
        this.activity = costsActivity;
        this.expiryText = textView;
    }

    public final void onDateSet(DatePicker datePicker, int i, int i2, int i3) {
        int i4 = CostsActivity.INITIAL_VALUE;
        Intrinsics.checkNotNullParameter(this.$inspectionUntil, "$inspectionUntil");
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        // The inspection is valid until the end of the chosen day
        Calendar instance = Calendar.getInstance();
        // The picker's month is zero-based like Calendar's, so it is passed through unchanged, and
        // the time becomes 23:59:00.
        instance.set(i, i2, i3, 23, 59, 0);
        // Field 14 is MILLISECOND. Clearing it drops the milliseconds left over from getInstance,
        // so picking the same day twice gives the same timestamp.
        instance.set(14, 0);
        // The value is boxed to Long on assignment, since the picker and save listeners read the
        // element back as a Long.
        this.$inspectionUntil.element = instance.getTimeInMillis();
        CostsActivity.bindExpiryViews(this.$inspectionUntil, this.button, this.expiryText, this.activity);
    }
}
