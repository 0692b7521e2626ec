/*
 * Click handler for one vehicle, where the mode picks the action. Mode 0 opens the activity's edit
 * dialog for the vehicle. Mode 1 stores the vehicle's id as the active one in the shared costs
 * preferences and redraws the list and summary. Any other mode asks for confirmation before
 * handing the activity and vehicle to a DialogClickListener.
 */
package app.costs2;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;

import shift.DialogClickListener;

import android.content.SharedPreferences;
import android.view.View;

import com.example.smartdriver.R;
import com.example.smartdriver.costs.CostsActivity;

public final class VehicleActionListener implements View.OnClickListener {
    public final int $mode;
    public final CostsActivity activity;
    public final VehicleRecord vehicle;

    public VehicleActionListener(CostsActivity costsActivity, VehicleRecord vehicleRecord, int i) {
        this.$mode = i;
        this.activity = costsActivity;
        this.vehicle = vehicleRecord;
    }

    public final void onClick(View view) {
        switch (this.$mode) {
            case 0:
                int i = CostsActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                Intrinsics.checkNotNullParameter(this.vehicle, "$vehicle");
                this.activity.showEditDialog(this.vehicle);
                return;
            case 1:
                // Stores the vehicle as the active one
                int i2 = CostsActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                VehicleRecord vehicleRecord = this.vehicle;
                Intrinsics.checkNotNullParameter(vehicleRecord, "$vehicle");
                SharedPreferences.Editor edit = this.activity.getApplicationContext()
                        .getSharedPreferences("smartdriver_costs_prefs", 0).edit();
                String str = vehicleRecord.id;
                // A null id removes the activeVehicle key rather than storing null, which leaves
                // no active vehicle.
                if (str == null) {
                    edit.remove("activeVehicle");
                } else {
                    edit.putString("activeVehicle", str);
                }
                // apply() updates the in-memory preferences at once, so any read of them during
                // the redraw below already sees the new id.
                edit.apply();
                this.activity.renderEntries();
                this.activity.updateSummary();
                return;
            default:
                // Shows a confirmation dialog naming the vehicle
                int i3 = CostsActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(this.activity, "this$0");
                VehicleRecord vehicleRecord2 = this.vehicle;
                CostsActivity costsActivity = this.activity;
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(costsActivity);
                // The title is formatted with the vehicle's name, which the VehicleRecord
                // constructor does not check for null.
                String string = costsActivity.getString(R.string.vehicle_delete_title, vehicleRecord2.name);
                builder.setTitle(string);
                // A null negative listener just closes the dialog. Only the positive button passes
                // the activity and vehicle on.
                builder.setNegativeButton(R.string.cancel, null);
                builder.setPositiveButton(R.string.delete, new DialogClickListener(8, costsActivity, vehicleRecord2));
                builder.show();
                return;
        }
    }
}
