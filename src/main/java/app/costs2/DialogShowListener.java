/*
 * Deferred wiring for the vehicle edit dialog. When the dialog is shown, this takes its positive
 * button and gives it a SaveVehicleListener built from the same inputs, labels, date holder,
 * activity and vehicle passed to the constructor. The listener is set on the button itself rather
 * than through the builder, which replaces the default handler that closes the dialog on any
 * click. As a result, a failed check leaves the dialog open and only the save path dismisses it.
 */
package app.costs2;

import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.smartdriver.costs.CostsActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final EditText $consumptionInput;
    public final TextView $consumptionLabel;
    public final AlertDialog $dialog;
    public final EditText $extrasInput;
    public final EditText $fixedCostInput;
    public final RadioGroup $fuelGroup;
    public final EditText $nameInput;
    public final EditText $plateInput;
    public final RadioGroup $periodGroup;
    public final EditText $priceInput;
    public final TextView $priceLabel;
    public final VehicleRecord $vehicle;
    /**
     * Shared mutable holder for the inspection timestamp. The date listeners and the save listener
     * all use this same object, so a date picked after the dialog is shown is still seen at save
     * time.
     */
    public final Ref.ObjectRef $inspectionUntil;
    public final CostsActivity activity;

    public DialogShowListener(Ref.ObjectRef inspectionUntil, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, RadioGroup radioGroup, RadioGroup radioGroup2, TextView textView, TextView textView2, CostsActivity costsActivity, AlertDialog dialog, VehicleRecord vehicleRecord) {
        this.$inspectionUntil = inspectionUntil;
        this.$nameInput = editText;
        this.$consumptionInput = editText2;
        this.$priceInput = editText3;
        this.$plateInput = editText4;
        this.$fixedCostInput = editText5;
        this.$extrasInput = editText6;
        this.$fuelGroup = radioGroup;
        this.$periodGroup = radioGroup2;
        this.$consumptionLabel = textView;
        this.$priceLabel = textView2;
        this.activity = costsActivity;
        this.$dialog = dialog;
        this.$vehicle = vehicleRecord;
    }

    public final void onShow(DialogInterface dialogInterface) {
        int i = CostsActivity.INITIAL_VALUE;
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        // getButton only returns the button once the dialog has been shown, which is why this runs
        // in onShow and not at construction.
        this.$dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new SaveVehicleListener(this.$inspectionUntil, this.$nameInput, this.$consumptionInput, this.$priceInput, this.$plateInput, this.$fixedCostInput, this.$extrasInput, this.$fuelGroup, this.$periodGroup, this.$consumptionLabel, this.$priceLabel, this.activity, this.$dialog, this.$vehicle));
    }
}
