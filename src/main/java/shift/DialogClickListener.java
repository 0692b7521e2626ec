/*
 * Handles a dialog button or list-item press by branching on kind, while host and extra carry the
 * objects each branch needs; their types change from kind to kind. List branches use the which
 * index to pick from an options list, which must be in the same order as the dialog items. Other
 * branches open an update download, pass a typed number to a callback, or wrap up an auto-closed
 * or open shift. Others again change the theme, run or defer a goal step, or delete a vehicle
 * record. If kind and object types do not match, the click fails with a ClassCastException.
 */
package shift;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Toast;

import app.update.ReleaseInfo;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import app.costs.CostStoreHelper;
import app.shift.ShiftMetaUtils;
import app.capture.ZoneLoadCallback;
import app.costs2.VehicleRecord;

import com.example.smartdriver.R;
import com.example.smartdriver.MainActivity;
import com.example.smartdriver.costs.CostsActivity;
import com.example.smartdriver.shifts.ShiftGoalActivity;
import com.example.smartdriver.shifts.ShiftQrActivity;
import com.example.smartdriver.shifts.ShiftSummaryActivity;
import com.example.smartdriver.shifts.ShiftsActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Branch selector; values 0 to 7 have their own branch, and any other value runs the
     * vehicle-removal branch.
     */
    public final int kind;
    /**
     * Usually the screen the action works on. For kind 1 it is a selection callback, for kind 3 an
     * input field, and for kind 7 an optional callback, with the screen held in extra instead.
     */
    public final Object host;
    /**
     * Payload for each kind: an options list, a release record, a number callback, an auto-closed
     * shift record, a shift start time, theme modes, a screen or a vehicle record.
     */
    public final Object extra;

    public DialogClickListener(int kind, Object host, Object extra) {
        this.kind = kind;
        this.host = host;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Object extra = this.extra;
        Object host = this.host;
        switch (this.kind) {
            case 0:
                ShiftQrActivity shiftQrActivity = (ShiftQrActivity) host;
                int qrDefault = ShiftQrActivity.defaultValue;
                Intrinsics.checkNotNullParameter(shiftQrActivity, "this$0");
                List list = (List) extra;
                Intrinsics.checkNotNullParameter(list, "$options");
                // The chosen pair's second value is stored as the selected code first, and
                // selectCode then applies that same value.
                shiftQrActivity.selectedCode = ((Number) ((Pair) list.get(which)).getSecond()).intValue();
                shiftQrActivity.selectCode(shiftQrActivity.selectedCode);
                return;
            case 1:
                int shiftsIndex = ShiftsActivity.DEFAULT_INDEX;
                Lambda onSelected = (Lambda) host;
                List options = (List) extra;
                Intrinsics.checkNotNullParameter(options, "$options");
                ((Function1) onSelected).invoke(((Pair) options.get(which)).getSecond());
                return;
            case 2:
                Activity activity = (Activity) host;
                Intrinsics.checkNotNullParameter(activity, "$activity");
                ReleaseInfo releaseInfo = (ReleaseInfo) extra;
                Intrinsics.checkNotNullParameter(releaseInfo, "$release");
                String url = releaseInfo.apkUrl;
                Intrinsics.checkNotNullParameter(url, "url");
                try {
                    // If no app can open the download link, a toast is shown instead of crashing.
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    return;
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(activity, activity.getString(R.string.update_none_message), 0).show();
                    return;
                }
            case 3:
                EditText editText = (EditText) host;
                int stateForInput = MainActivity.INITIAL_STATE;
                ZoneLoadCallback zoneLoadCallback = (ZoneLoadCallback) extra;
                // Surrounding whitespace is trimmed first. Text that is not a whole number,
                // including an empty field, gives null, and the callback is then never called.
                Long value = StringsKt.toLongOrNull(StringsKt.trim((CharSequence) editText.getText().toString()).toString());
                if (value != null) {
                    zoneLoadCallback.invoke(value);
                    return;
                }
                return;
            case 4:
                MainActivity mainActivity = (MainActivity) host;
                int stateForAutoClose = MainActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // Shift and tracking states are both switched off before the auto-close marks are
                // cleared.
                mainActivity.updateShiftState(false);
                mainActivity.updateTrackingState(false);
                ScheduledThreadPoolExecutor scheduler = ShiftTracker.scheduler;
                ShiftTracker.clearAutoClosedMarks(mainActivity);
                long shiftStart = ((AutoClosed) extra).shiftStart;
                // A start of zero or less means there is no shift to summarise, so no summary
                // screen opens; a failure to start that screen is swallowed.
                if (shiftStart > 0) {
                    try {
                        mainActivity.startActivity(new Intent(mainActivity, ShiftSummaryActivity.class).putExtra("shift_start", shiftStart).putExtra("from_list", true));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                } else {
                    return;
                }
            case 5:
                MainActivity mainActivity2 = (MainActivity) host;
                int stateForEnd = MainActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(mainActivity2, "this$0");
                ScheduledThreadPoolExecutor endScheduler = ShiftTracker.scheduler;
                // An open session is closed with END as its state; without one, the shift as a
                // whole is ended.
                if (ShiftTracker.hasOpenSession(mainActivity2)) {
                    ShiftTracker.closeOpenSession(mainActivity2, ShiftState.END);
                } else {
                    ShiftState pauseReason = ShiftState.PAUSE;
                    ShiftTracker.endShift(mainActivity2);
                }
                // The refresh runs after either path, before any summary is opened.
                mainActivity2.refreshShiftState();
                Long summaryStart = (Long) extra;
                // A null extra means no summary was asked for.
                if (summaryStart != null) {
                    long longValue = summaryStart.longValue();
                    int summaryFlag = ShiftSummaryActivity.DEFAULT_FLAG;
                    calc.ShiftCalculator.openSummary(mainActivity2, longValue);
                    return;
                }
                return;
            case 6:
                MainActivity mainActivity3 = (MainActivity) host;
                int stateForTheme = MainActivity.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(mainActivity3, "this$0");
                List modes = (List) extra;
                dialogInterface.dismiss();
                // which indexes modes, so modes must be in the order the dialog shows its items.
                ShiftMetaUtils.setThemeMode(mainActivity3, (String) modes.get(which));
                return;
            case 7:
                int stateForGoal = MainActivity.INITIAL_STATE;
                MainActivity mainActivity4 = (MainActivity) extra;
                Intrinsics.checkNotNullParameter(mainActivity4, "this$0");
                Function0 onDone = (Function0) host;
                // Without a callback, mark the goal as pending and ask for it right away.
                if (onDone == null) {
                    // The pending flag is written before the goal screen is started, so it stays
                    // set even if starting fails.
                    mainActivity4.getApplicationContext().getSharedPreferences("smartdriver_shift_prefs", 0).edit().putBoolean("goalPending", true).apply();
                    try {
                        Intent intent = new Intent(mainActivity4, ShiftGoalActivity.class);
                        intent.setFlags(335544320);
                        mainActivity4.startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
                // With a callback, nothing is stored and the goal screen is not opened here.
                if (onDone != null) {
                    onDone.invoke();
                    return;
                }
                return;
            default:
                CostsActivity costsActivity = (CostsActivity) host;
                int costsInitial = CostsActivity.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(costsActivity, "this$0");
                String id = ((VehicleRecord) extra).id;
                Intrinsics.checkNotNullParameter(id, "id");
                // Vehicles are loaded from storage, filtered by id and written back, so every
                // record with that id is removed.
                Iterable<VehicleRecord> vehicles = CostStoreHelper.loadVehicles(costsActivity);
                ArrayList remaining = new ArrayList();
                for (VehicleRecord vehicleRecord : vehicles) {
                    if (!Intrinsics.areEqual(vehicleRecord.id, id)) {
                        remaining.add(vehicleRecord);
                    }
                }
                CostStoreHelper.saveVehicles(costsActivity, remaining);
                // The in-memory list is refilled from storage after saving, and only then are the
                // entries and summary redrawn.
                ArrayList costEntries = costsActivity.costEntries;
                costEntries.clear();
                costEntries.addAll(CostStoreHelper.loadVehicles(costsActivity));
                costsActivity.renderEntries();
                costsActivity.updateSummary();
                return;
        }
    }

    /**
     * Shortcut for kind 1 that stores the selection callback as host and the options as extra.
     */
    public DialogClickListener(Function1 onSelected, List options) {
        this.kind = 1;
        this.host = (Lambda) onSelected;
        this.extra = options;
    }
}
