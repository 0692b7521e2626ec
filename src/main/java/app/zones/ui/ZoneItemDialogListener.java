/*
 * Handles clicks in two dialogs about one saved zone; which constructor built the listener decides
 * which dialog. Action 0 treats the click index as an option position: 0 opens a rename dialog, 1
 * a mode dialog, 2 deletes at once and restarts drawing, and 3 asks for confirmation. Action 1 is
 * the confirmation's positive button, which deletes the zone and redraws. The rename and mode
 * dialogs pass their results to DialogActionClickListener with codes 3 and 4.
 */
package app.zones.ui;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.smartdriver.R;
import com.example.smartdriver.map.ZonesMapActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.example.smartdriver.zones.NoGoZone;
import com.example.smartdriver.zones.ZoneMode;
import com.example.smartdriver.zones.ZoneStore;

import app.capture.DialogActionClickListener;

import kotlin.jvm.internal.Intrinsics;

public final class ZoneItemDialogListener implements DialogInterface.OnClickListener {

    public final  ZonesMapActivity activity;

    public final  NoGoZone zone;

    /**
     * 1 when built with the zone first, 0 when built with the activity first; the argument order
     * alone selects the behavior.
     */
    public final  int action;

    public ZoneItemDialogListener(NoGoZone noGoZone, ZonesMapActivity zonesMapActivity) {
        this.action = 1;
        this.zone = noGoZone;
        this.activity = zonesMapActivity;
    }


    public ZoneItemDialogListener(ZonesMapActivity zonesMapActivity, NoGoZone noGoZone) {
        this.action = 0;
        this.activity = zonesMapActivity;
        this.zone = noGoZone;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ZonesMapActivity zonesMapActivity = this.activity;
        NoGoZone noGoZone = this.zone;
        switch (this.action) {
            case 0:
                int i2 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // Positions are matched one by one, and any position above 3 does nothing.
                if (i != 0) {
                    if (i != 1) {
                        if (i == 2) {
                            // Unlike the confirmed delete in the default branch, this path skips
                            // confirmation and also calls startDrawing after redrawing.
                            ZoneStore.INSTANCE.delete(noGoZone.getId());
                            zonesMapActivity.drawZones();
                            zonesMapActivity.startDrawing();
                        } else if (i == 3) {
                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(zonesMapActivity);
                            builder.setTitle(R.string.zone_delete_title);
                            String string = zonesMapActivity.getString(R.string.zone_delete_msg, noGoZone.getName());
                            builder.setMessage(string);
                            // This listener is built with the zone first, which sets action 1, so
                            // its click runs the default branch.
                            builder.setPositiveButton(R.string.zone_btn_delete, new ZoneItemDialogListener(noGoZone, zonesMapActivity));
                            builder.setNegativeButton(R.string.zone_btn_cancel, null);
                            builder.show();
                        }
                    } else {
                        // The save-zone layout is reused, with its name field hidden (8 is
                        // View.GONE), so only the mode radio group shows.
                        View view = zonesMapActivity.getLayoutInflater().inflate(R.layout.dialog_save_zone, null);
                        ((EditText) view.findViewById(R.id.etZoneName)).setVisibility(8);
                        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.rgMode);
                        String mode = noGoZone.getMode();
                        // The stored mode is normalized before comparison; any result other than
                        // "pickup" or "dropoff" checks rbBoth.
                        String normalizedMode = ZoneMode.INSTANCE.normalize(mode);
                        // pre-select the radio button of the zone's current mode
                        radioGroup.check(Intrinsics.areEqual(normalizedMode, "pickup") ? R.id.rbPick : Intrinsics.areEqual(normalizedMode, "dropoff") ? R.id.rbExit : R.id.rbBoth);
                        MaterialAlertDialogBuilder modeBuilder = new MaterialAlertDialogBuilder(zonesMapActivity);
                        modeBuilder.setTitle(R.string.zone_mode_title);
                        modeBuilder.setView(view);
                        // Code 4 with the radio group lets that listener read the newly chosen
                        // mode.
                        modeBuilder.setPositiveButton(R.string.zone_btn_save, new DialogActionClickListener(noGoZone, zonesMapActivity, radioGroup, 4));
                        modeBuilder.setNegativeButton(R.string.zone_btn_cancel, null);
                        modeBuilder.show();
                    }
                } else {
                    // Rename uses a plain EditText prefilled with the current name; code 3 below
                    // passes it on to be read on save.
                    EditText editText = new EditText(zonesMapActivity);
                    editText.setText(noGoZone.getName());
                    MaterialAlertDialogBuilder nameBuilder = new MaterialAlertDialogBuilder(zonesMapActivity);
                    nameBuilder.setTitle(R.string.zone_rename_title);
                    nameBuilder.setView(editText);
                    nameBuilder.setPositiveButton(R.string.zone_btn_save, new DialogActionClickListener(editText, noGoZone, zonesMapActivity, 3));
                    nameBuilder.setNegativeButton(R.string.zone_btn_cancel, null);
                    nameBuilder.show();
                }
                break;
            // Action 1 does not read the click index.
            default:
                int i3 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(noGoZone, "$zone");
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                // Deletion goes by id, so only the zone's key matters here.
                ZoneStore.INSTANCE.delete(noGoZone.getId());
                zonesMapActivity.drawZones();
                break;
        }
    }
}
