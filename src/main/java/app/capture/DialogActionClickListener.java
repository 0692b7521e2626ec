/*
 * Shared click handler for several dialogs, choosing the active vehicle, acknowledging an
 * auto-closed shift, confirming a shift end, renaming a no-go zone and picking a zone's mode. Its
 * three Object slots change meaning with kind, and onClick casts target, value and callback to
 * whatever that branch expects, so constructor arguments must be ordered to match the kind. The
 * shift and vehicle branches finish by running a follow-up callback. The two zone branches write
 * to ZoneStore and then redraw the map.
 */
package app.capture;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.shifts.ShiftSummaryActivity;
import com.example.smartdriver.zones.NoGoZone;
import com.example.smartdriver.zones.ZoneStore;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import shift.AutoClosed;
import shift.ShiftState;
import shift.ShiftTracker;
import calc.ShiftCalculator;
import app.costs.CostStoreHelper;
import app.costs2.VehicleRecord;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DialogActionClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object value;
    public final Object target;
    public final Object callback;

    /**
     * Fixes kind 1: value holds the auto-closed record, which may be null, and callback is the
     * follow-up run after the click.
     */
    public DialogActionClickListener(AutoClosed autoClosed, MainActivity mainActivity, MainCallbackAction mainCallbackAction) {
        this.kind = 1;
        this.value = autoClosed;
        this.target = mainActivity;
        this.callback = mainCallbackAction;
    }

    /**
     * In the generic form the first argument becomes target and the second becomes value. For
     * example, kind 3 takes the EditText, the zone and the map activity in that order.
     */
    public DialogActionClickListener(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.value = obj2;
        this.callback = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        Object obj = this.callback;
        Object obj2 = this.value;
        Object obj3 = this.target;
        switch (this.kind) {
            case 0:
                int i2 = MainActivity.INIT_FLAG;
                MainActivity this$0 = (MainActivity) obj3;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                MainCallbackAction onDone = (MainCallbackAction) obj;
                // The clicked position i indexes the vehicle list held in value, so the list must
                // keep the order used for the dialog items; position 2 picks the third record's
                // id.
                CostStoreHelper.setActiveVehicleId(this$0, ((VehicleRecord) ((List) obj2).get(i)).id);
                // Stores today's day key under vehicleAskedDay, the same preference the cancel
                // listener writes, before dismissing and running onDone.
                this$0.getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).edit().putString("vehicleAskedDay", CostStoreHelper.getDayKey()).apply();
                dialogInterface.dismiss();
                onDone.invoke();
                return;
            case 1:
                int i3 = MainActivity.INIT_FLAG;
                MainActivity mainActivity = (MainActivity) obj3;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                MainCallbackAction onDone2 = (MainCallbackAction) obj;
                // The marks are cleared only when an auto-closed record was passed; onDone runs
                // either way.
                if (((AutoClosed) obj2) != null) {
                    ScheduledThreadPoolExecutor scheduledThreadPoolExecutor = ShiftTracker.scheduler;
                    ShiftTracker.clearAutoClosedMarks(mainActivity);
                }
                onDone2.invoke();
                return;
            case 2:
                int i4 = MainActivity.INIT_FLAG;
                MainActivity this$02 = (MainActivity) obj3;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                ScheduledThreadPoolExecutor scheduledThreadPoolExecutor2 = ShiftTracker.scheduler;
                ShiftState shiftState = ShiftState.PAUSE;
                // The shift is ended first. After that, a supplied callback takes precedence, and
                // only without one does a non-null shift id in callback open the shift summary.
                ShiftTracker.endShift(this$02);
                Function0 callback0 = (Function0) obj2;
                if (callback0 == null) {
                    Long shiftId = (Long) obj;
                    if (shiftId != null) {
                        long longValue = shiftId.longValue();
                        int i5 = ShiftSummaryActivity.INIT_FLAG;
                        ShiftCalculator.openSummary(this$02, longValue);
                    }
                }
                if (callback0 != null) {
                    callback0.invoke();
                    return;
                }
                return;
            case 3:
                int i6 = ZonesMapActivity.ZERO;
                EditText input = (EditText) obj3;
                Intrinsics.checkNotNullParameter(input, "$input");
                NoGoZone zone = (NoGoZone) obj2;
                Intrinsics.checkNotNullParameter(zone, "$zone");
                ZonesMapActivity this$03 = (ZonesMapActivity) obj;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                Editable text = input.getText();
                String str;
                if (text != null) {
                    str = text.toString();
                } else {
                    str = null;
                }
                // Null text becomes an empty string, and blank text falls back to the zone's
                // current name. Input of three spaces therefore keeps the old name instead of
                // storing a blank one.
                if (str == null) {
                    str = "";
                }
                if (StringsKt.isBlank(str)) {
                    str = zone.getName();
                }
                ZoneStore.INSTANCE.rename(zone.getId(), str);
                this$03.drawZones();
                return;
            default:
                int i7 = ZonesMapActivity.ZERO;
                NoGoZone zone2 = (NoGoZone) obj3;
                ZonesMapActivity this$04 = (ZonesMapActivity) obj2;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                ZoneStore store = ZoneStore.INSTANCE;
                String id = zone2.getId();
                int checkedId = ((RadioGroup) obj).getCheckedRadioButtonId();
                // Maps the checked radio button to a mode string; any other id, including no
                // selection, yields both.
                store.setMode(id, checkedId == R.id.rbPick ? "pickup" : checkedId == R.id.rbExit ? "dropoff" : "both");
                this$04.drawZones();
                return;
        }
    }
}
