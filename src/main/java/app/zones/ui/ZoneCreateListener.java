/*
 * Handles the confirm click of the zone-saving dialog. It reads the typed name, picks a mode from
 * the checked radio button, and stores a new zone built from the drawn points. It then clears and
 * stops the activity's drawing and redraws the zones. Its four fields are set once by the
 * constructor and read on each click.
 */
package app.zones.ui;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.smartdriver.R;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.zones.NoGoZone;
import com.example.smartdriver.zones.ZoneStore;

import java.util.ArrayList;
import java.util.UUID;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ZoneCreateListener implements DialogInterface.OnClickListener {

    public final  EditText nameInput;

    /**
     * The list of drawn points handed in by the activity; the new zone receives this same
     * reference.
     */
    public final  ArrayList points;

    public final  ZonesMapActivity activity;

    public final  RadioGroup modeGroup;

    public ZoneCreateListener(EditText editText, ArrayList arrayList, ZonesMapActivity zonesMapActivity, RadioGroup radioGroup) {
        this.nameInput = editText;
        this.points = arrayList;
        this.activity = zonesMapActivity;
        this.modeGroup = radioGroup;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = ZonesMapActivity.ZERO;
        ArrayList arrayList = this.points;
        ZonesMapActivity zonesMapActivity = this.activity;
        Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
        Editable text = nameInput.getText();
        // A null Editable becomes an empty string, and the blank check below then replaces it with
        // the fallback name.
        String string = text != null ? text.toString() : null;
        if (string == null) {
            string = "";
        }
        // Blank names fall back to the default name resource.
        if (StringsKt.isBlank(string)) {
            string = zonesMapActivity.getString(R.string.zone_fallback_name);
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        }
        ZoneStore zoneStore = ZoneStore.INSTANCE;
        // the checked radio button picks pickup, dropoff or both
        int checkedId = modeGroup.getCheckedRadioButtonId();
        // Any other checked id gives "both". That includes -1, which RadioGroup returns when
        // nothing is checked.
        String selectedMode = checkedId == R.id.rbPick ? "pickup" : checkedId == R.id.rbExit ? "dropoff" : "both";
        // Each zone gets a fresh random UUID string as its id, the current epoch time in
        // milliseconds, and the flag true.
        zoneStore.add(new NoGoZone(UUID.randomUUID().toString(), string, arrayList, true, System.currentTimeMillis(), selectedMode));
        // These calls run only after the add, so the redraw happens once the store already holds
        // the new zone.
        zonesMapActivity.clearDrawing();
        zonesMapActivity.stopDrawing();
        zonesMapActivity.drawZones();
    }
}
