/*
 * Clears the activity's saveInProgress flag whenever the attached dialog is dismissed, whether by
 * a button or by cancelling. The touch handler's add and erase paths do nothing while that flag is
 * set, so this re-enables drawing input.
 */
package app.zones.ui;

import android.content.DialogInterface;

import com.example.smartdriver.map.ZonesMapActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneDialogDismissListener implements DialogInterface.OnDismissListener {

    public final  ZonesMapActivity activity;

    public ZoneDialogDismissListener(ZonesMapActivity zonesMapActivity) {
        this.activity = zonesMapActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        int i = ZonesMapActivity.ZERO;
        ZonesMapActivity zonesMapActivity = this.activity;
        Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
        zonesMapActivity.saveInProgress = false;
    }
}
