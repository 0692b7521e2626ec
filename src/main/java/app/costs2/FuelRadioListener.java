/*
 * Keeps the unit labels in step with the fuel choice. Every checked-change on the fuel group is
 * forwarded to CostsActivity.updateUnitLabels with the captured group, label views and activity.
 */
package app.costs2;

import kotlin.jvm.internal.Intrinsics;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.smartdriver.costs.CostsActivity;

public final class FuelRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final RadioGroup $fuelGroup;
    public final TextView $result;
    public final TextView $summary;
    public final TextView $label;
    public final CostsActivity activity;

    public FuelRadioListener(RadioGroup radioGroup, TextView textView, CostsActivity costsActivity, TextView textView2, TextView textView3) {
        this.$fuelGroup = radioGroup;
        this.$label = textView;
        this.activity = costsActivity;
        this.$result = textView2;
        this.$summary = textView3;
    }

    public final void onCheckedChanged(RadioGroup radioGroup, int i) {
        int i2 = CostsActivity.INITIAL_VALUE;
        Intrinsics.checkNotNullParameter(this.activity, "this$0");
        // The callback's own group and id arguments are ignored, and updateUnitLabels reads the
        // captured group instead.
        CostsActivity.updateUnitLabels(this.$fuelGroup, this.$label, this.activity, this.$result, this.$summary);
    }
}
