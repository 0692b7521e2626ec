/*
 * Positive-button handler for the vehicle dialog that checks the inputs, builds a VehicleRecord
 * and saves it. Validation runs in two stages. First, a blank name and a non-positive consumption
 * or price are gathered into one toast. Only when those pass is a consumption below 1 reported on
 * its own, and in either case the dialog stays open. On success the record keeps the edited
 * vehicle's id and either replaces the stored vehicle with that id or is appended. It becomes the
 * active vehicle if none is set, and the activity then reloads its list, redraws and closes the
 * dialog.
 */
package app.costs2;

import androidx.appcompat.app.AlertDialog;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.costs.CostsActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import app.costs.CostStoreHelper;

public final class SaveVehicleListener implements View.OnClickListener {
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
    public final Ref.ObjectRef $inspectionUntil;
    public final CostsActivity activity;

    public SaveVehicleListener(Ref.ObjectRef inspectionUntil, EditText editText, EditText editText2, EditText editText3, EditText editText4, EditText editText5, EditText editText6, RadioGroup radioGroup, RadioGroup radioGroup2, TextView textView, TextView textView2, CostsActivity costsActivity, AlertDialog dialog, VehicleRecord vehicleRecord) {
        this.$nameInput = editText;
        this.activity = costsActivity;
        this.$consumptionInput = editText2;
        this.$consumptionLabel = textView;
        this.$priceInput = editText3;
        this.$priceLabel = textView2;
        this.$plateInput = editText4;
        this.$inspectionUntil = inspectionUntil;
        this.$fuelGroup = radioGroup;
        this.$fixedCostInput = editText5;
        this.$periodGroup = radioGroup2;
        this.$extrasInput = editText6;
        this.$vehicle = vehicleRecord;
        this.$dialog = dialog;
    }

    public final void onClick(View view) {
        int i = CostsActivity.INITIAL_VALUE;
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        Ref.ObjectRef inspectionUntil = this.$inspectionUntil;
        VehicleRecord vehicleRecord = this.$vehicle;
        AlertDialog dialog = this.$dialog;
        // Collects the labels of required fields that are empty
        ArrayList arrayList = new ArrayList();
        if (StringsKt.isBlank(this.$nameInput.getText().toString())) {
            String string = this.activity.getString(R.string.vehicle_name);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
            arrayList.add(string);
        }
        // The consumption and price entries use whatever text their label views currently show.
        if (CostsActivity.parseDecimal(this.$consumptionInput.getText().toString()) <= 0.0d) {
            arrayList.add(this.$consumptionLabel.getText().toString());
        }
        if (CostsActivity.parseDecimal(this.$priceInput.getText().toString()) <= 0.0d) {
            arrayList.add(this.$priceLabel.getText().toString());
        }
        if (!arrayList.isEmpty()) {
            // joinToString with limit -1 never truncates, so every missing field is named. For
            // example, a missing name and price yield both labels separated by a comma.
            Toast.makeText(this.activity, this.activity.getString(R.string.vehicle_missing_fields, CollectionsKt.joinToString(arrayList, ", ", "", "", -1, "...", null)), 1).show();
        } else if (CostsActivity.parseDecimal(this.$consumptionInput.getText().toString()) < 1.0d) {
            Toast.makeText(this.activity, R.string.vehicle_consumption_too_low, 1).show();
        } else {
            Long l = (Long) inspectionUntil.element;
            String obj = StringsKt.trim((CharSequence) this.$nameInput.getText().toString()).toString();
            // Locale.ROOT keeps uppercasing independent of the device language. The plate may be
            // empty, since only name, consumption and price are checked.
            String upperCase = StringsKt.trim((CharSequence) this.$plateInput.getText().toString()).toString().toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(upperCase, "this as java.lang.String).toUpperCase(Locale.ROOT)");
            int checkedRadioButtonId = this.$fuelGroup.getCheckedRadioButtonId();
            // Any id not matched, including -1 when nothing is checked, falls back to DIESEL.
            FuelType fuelType = checkedRadioButtonId == R.id.rb_fuel_petrol ? FuelType.PETROL : checkedRadioButtonId == R.id.rb_fuel_lpg ? FuelType.LPG : checkedRadioButtonId == R.id.rb_fuel_hybrid ? FuelType.HYBRID : checkedRadioButtonId == R.id.rb_fuel_electric ? FuelType.ELECTRIC : FuelType.DIESEL;
            double parseDecimal = CostsActivity.parseDecimal(this.$consumptionInput.getText().toString());
            double parseDecimal2 = CostsActivity.parseDecimal(this.$priceInput.getText().toString());
            // Fixed cost and extras are not checked, so their parsed values are saved as they are.
            double parseDecimal3 = CostsActivity.parseDecimal(this.$fixedCostInput.getText().toString());
            // Reusing vehicleRecord.id makes this an update of the dialog's vehicle rather than a
            // new entry. The period is WEEK only when rb_fixed_week is checked, and MONTH
            // otherwise.
            VehicleRecord vehicleRecord2 = new VehicleRecord(vehicleRecord.id, obj, upperCase, fuelType, parseDecimal, parseDecimal2, parseDecimal3, this.$periodGroup.getCheckedRadioButtonId() == R.id.rb_fixed_week ? FixedPeriod.WEEK : FixedPeriod.MONTH, CostsActivity.parseDecimal(this.$extrasInput.getText().toString()), l);
            // The stored list is copied into a new ArrayList so that the set and add below can
            // change it whatever list type loadVehicles returns.
            ArrayList<VehicleRecord> list = new ArrayList<>(CostStoreHelper.loadVehicles(this.activity));
            // Replaces the stored vehicle with the same id, or appends a new one
            Iterator<VehicleRecord> it = list.iterator();
            // i2 counts positions until an id matches. For example, stored ids [a, b, c] and id b
            // give i2 = 1 and a replace, while an unknown id ends at -1 and appends.
            int i2 = 0;
            while (true) {
                if (!it.hasNext()) {
                    i2 = -1;
                    break;
                } else if (Intrinsics.areEqual(it.next().id, vehicleRecord2.id)) {
                    break;
                } else {
                    i2++;
                }
            }
            if (i2 >= 0) {
                list.set(i2, vehicleRecord2);
            } else {
                list.add(vehicleRecord2);
            }
            CostStoreHelper.saveVehicles(this.activity, list);
            // The saved vehicle becomes active only when no active id is stored, so saving never
            // overrides an existing choice.
            if (CostStoreHelper.getActiveVehicleId(this.activity) == null) {
                CostStoreHelper.setActiveVehicleId(this.activity, vehicleRecord2.id);
            }
            // The activity's list is refilled from the store rather than from the local copy, so
            // the screen reflects the store after the save.
            this.activity.costEntries.clear();
            this.activity.costEntries.addAll(CostStoreHelper.loadVehicles(this.activity));
            this.activity.renderEntries();
            this.activity.updateSummary();
            // Dismissal happens only here, so any failed check above keeps the user's input in the
            // open dialog.
            dialog.dismiss();
        }
    }
}
