/*
 * Persists the pulse-effect switch and reflects it on MainActivity's screen, where the title
 * style, the description text and a short toast follow the new state. When OverlayService reports
 * itself running, it is also sent the update-settings action through startService.
 */
package app.capture;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.overlay.OverlayService;

import databinding.ActivityBinding;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

public final class PulseEffectSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SharedPreferences prefs;
    public final MainActivity activity;

    public PulseEffectSwitchListener(SharedPreferences sharedPreferences, MainActivity mainActivity) {
        this.prefs = sharedPreferences;
        this.activity = mainActivity;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        int i = MainActivity.INIT_FLAG;
        MainActivity this$0 = this.activity;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // apply() updates the in-memory preferences at once, so the value is already stored when
        // the service is notified.
        this.prefs.edit().putBoolean("pulseEffectEnabled", z).apply();
        // Both binding reads throw if the binding was never initialised.
        ActivityBinding activityBinding = this$0.binding;
        if (activityBinding != null) {
            this$0.applyToggleStyle(activityBinding.pulseEffectTitle, z);
            ActivityBinding activityBinding2 = this$0.binding;
            if (activityBinding2 != null) {
                String string = this$0.getString(z ? R.string.pulse_effect_desc_on : R.string.pulse_effect_desc_off);
                activityBinding2.pulseEffectDescription.setText(string);
                // The running flag is checked first so a stopped overlay is not started just to
                // deliver the update.
                if (OverlayService.running.get()) {
                    try {
                        Intent action = new Intent(this$0, OverlayService.class);
                        action.setAction("com.example.smartdriver.ACTION_UPDATE_SETTINGS");
                        this$0.startService(action);
                    } catch (Throwable th) {
                        ResultKt.createFailure(th);
                    }
                }
                String string2 = this$0.getString(z ? R.string.pulse_effect_on_toast : R.string.pulse_effect_off_toast);
                Toast.makeText(this$0, string2, 0).show();
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("binding");
        throw null;
    }
}
