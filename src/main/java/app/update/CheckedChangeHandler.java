package app.update;

import android.app.Activity;
import android.content.Context;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.history.HistoryFragment;
import com.example.smartdriver.history.OfferLedger;

import kotlin.jvm.internal.Intrinsics;

/**
 * One listener class for two switches. variant picks the behaviour and fixes the expected type
 * of target.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    public final int variant;
    public final Object target;

    public CheckedChangeHandler(Object obj, int i) {
        this.variant = i;
        this.target = obj;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.variant) {
            case 0:
                // Variant 0 needs an Activity target; any other type throws ClassCastException.
                Context activity = (Activity) this.target;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                UpdatePrefs.setAutoCheckEnabled(activity, z);
                // Toast length 0 is LENGTH_SHORT. The message follows the new checked state.
                Toast.makeText(activity, activity.getString(z ? R.string.update_auto_check_on_toast : R.string.update_auto_check_off_toast), 0).show();
                break;
            default:
                // Every variant other than 0 goes to the history filter handler.
                OfferLedger.INSTANCE.setEnabled(((HistoryFragment) this.target).requireContext(), z);
                break;
        }
    }
}
