/*
 * Handles the buttons of the vehicle-costs invitation dialog opened from MainActivity. Every kind
 * stores the current time as vehicleInviteAt in the costs preferences file and then runs the
 * onDone callback. Kind 0 stops there, while any other kind also opens CostsActivity before the
 * callback.
 */
package app.capture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.example.smartdriver.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import com.example.smartdriver.costs.CostsActivity;

public final class CostsInviteDialogListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 only records the invite, and any other value also opens the
     * costs screen.
     */
    public final int kind;
    public final MainActivity activity;
    public final MainCallbackAction onDone;

    public CostsInviteDialogListener(MainActivity mainActivity, MainCallbackAction mainCallbackAction, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.onDone = mainCallbackAction;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainCallbackAction callback0 = this.onDone;
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                int i2 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter((MainActivity) context, "this$0");
                // The timestamp is written through the application context with apply(), so the
                // write is queued and the callback runs without waiting for disk.
                context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putLong("vehicleInviteAt", System.currentTimeMillis()).apply();
                callback0.invoke();
                return;
            default:
                int i3 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter((MainActivity) context, "this$0");
                context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putLong("vehicleInviteAt", System.currentTimeMillis()).apply();
                context.startActivity(new Intent(context, CostsActivity.class));
                callback0.invoke();
                return;
        }
    }
}
