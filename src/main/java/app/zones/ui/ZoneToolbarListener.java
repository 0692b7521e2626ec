/*
 * Routes clicks from the zones screen's views to the activity, using an action code fixed at
 * construction. The codes cover clearing the outline, cancelling drawing, saving, starting to
 * draw, deleting all zones after confirmation, closing the screen, exporting and importing. Any
 * code above 7 toggles erase mode. Delete-all and export first check the store and only show a
 * toast when it holds no zones.
 */
package app.zones.ui;

import android.view.View;
import android.widget.Toast;

import com.example.smartdriver.R;
import com.example.smartdriver.map.ZonesMapActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.example.smartdriver.zones.MapDrawOverlay;
import com.example.smartdriver.zones.ZoneStore;

import app.capture.DialogButtonClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneToolbarListener implements View.OnClickListener {

    public final  int action;

    public final  ZonesMapActivity activity;

    public ZoneToolbarListener(ZonesMapActivity zonesMapActivity, int i) {
        this.action = i;
        this.activity = zonesMapActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ZonesMapActivity zonesMapActivity = this.activity;
        switch (this.action) {
            case 0:
                int i = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // Case 0 clears the outline but stays in drawing mode and refreshes the hint; case
                // 1 clears it and also leaves drawing mode.
                zonesMapActivity.clearDrawing();
                zonesMapActivity.updateHint();
                break;
            case 1:
                int i2 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                zonesMapActivity.clearDrawing();
                zonesMapActivity.stopDrawing();
                break;
            case 2:
                int i3 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // Passes true, whereas closing the outline from the touch handler passes false.
                zonesMapActivity.showSaveDialog(true);
                break;
            case 3:
                int i4 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                zonesMapActivity.startDrawing();
                break;
            case 4:
                int i5 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                ZoneStore zoneStore = ZoneStore.INSTANCE;
                // all() is called twice: once here for the empty check, and once for the count
                // shown in the message.
                if (zoneStore.all().isEmpty()) {
                    Toast.makeText(zonesMapActivity, R.string.zone_none_to_delete, 0).show();
                    break;
                } else {
                    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(zonesMapActivity);
                    builder.setTitle(R.string.zone_delete_all_title);
                    String string = zonesMapActivity.getString(R.string.zone_delete_all_msg, Integer.valueOf(zoneStore.all().size()));
                    builder.setMessage(string);
                    // The actual deletion runs in DialogButtonClickListener with code 1, and only
                    // when the positive button is clicked.
                    builder.setPositiveButton(R.string.zone_btn_delete, new DialogButtonClickListener(zonesMapActivity, 1));
                    builder.setNegativeButton(R.string.zone_btn_cancel, null);
                    builder.show();
                    break;
                }
            case 5:
                int i6 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                zonesMapActivity.finish();
                break;
            case 6:
                int i7 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                if (ZoneStore.INSTANCE.all().isEmpty()) {
                    Toast.makeText(zonesMapActivity, R.string.zone_none_to_export, 0).show();
                    break;
                } else {
                    // The launcher receives a fixed file name ending in .json.
                    zonesMapActivity.exportLauncher.launch("zonas_smartdriver.json");
                    break;
                }
            case 7:
                int i8 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // The MIME types range from JSON to any type, so the last one lets files of any
                // type be chosen.
                String[] strArr = {"application/json", "text/*", "*/*"};
                zonesMapActivity.importLauncher.launch(strArr);
                break;
            default:
                int i9 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // drawOverlay is a late-initialized property; reading it before it is set throws
                // the uninitialized-property exception.
                MapDrawOverlay mapDrawOverlay = zonesMapActivity.drawOverlay;
                if (mapDrawOverlay == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("drawOverlay");
                    throw null;
                }
                // The new mode is the opposite of the overlay's current one, so repeated clicks
                // alternate between erasing and adding.
                zonesMapActivity.setEraseMode(!mapDrawOverlay.getEraseMode());
                break;
        }
    }
}
