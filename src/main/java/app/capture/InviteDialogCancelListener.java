/*
 * Handles cancellation of the vehicle dialogs opened from MainActivity, when no button was chosen.
 * Kind 0 records the current time as vehicleInviteAt, while any other kind records today's key
 * under vehicleAskedDay. Both kinds then run onDone so the caller's flow continues.
 */
package app.capture;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.example.smartdriver.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.Calendar;

public final class InviteDialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final MainActivity activity;
    public final MainCallbackAction onDone;

    public InviteDialogCancelListener(MainActivity mainActivity, MainCallbackAction mainCallbackAction, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.onDone = mainCallbackAction;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        MainCallbackAction callback0 = this.onDone;
        Context context = this.activity;
        switch (this.kind) {
            case 0:
                int i = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter((MainActivity) context, "this$0");
                context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putLong("vehicleInviteAt", System.currentTimeMillis()).apply();
                callback0.invoke();
                return;
            default:
                int i2 = MainActivity.INIT_FLAG;
                Intrinsics.checkNotNullParameter((MainActivity) context, "this$0");
                SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit();
                // The key joins the calendar's year and day-of-year fields with a dash, so day 45
                // of a year is stored as that year followed by -45. The calendar comes from
                // getInstance, so the key follows the default time zone.
                java.util.Calendar calendar = java.util.Calendar.getInstance();
                edit.putString("vehicleAskedDay", calendar.get(1) + "-" + calendar.get(6)).apply();
                callback0.invoke();
                return;
        }
    }
}
