/*
 * Acts as two callbacks for the zones activity. As a marker click handler, it opens the options
 * for the zone whose id is the marker's tag. As a picker result handler, its mode selects export
 * (0) or import (any other value). Export writes the store's JSON as UTF-8 bytes to the returned
 * uri. Import reads the whole text, passes it to the store, and redraws only when at least one
 * zone was imported. A null uri returns at once with no toast; every other result ends in a toast.
 */
package app.zones.ui;

import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.example.smartdriver.R;
import com.example.smartdriver.map.ZonesMapActivity;
import com.example.smartdriver.zones.ZoneStore;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class ZoneFileCallback implements ActivityResultCallback, GoogleMap.OnMarkerClickListener {

    /**
     * 0 selects the export branch of onActivityResult and any other value selects import;
     * onMarkerClick ignores it.
     */
    public final  int mode;

    public final  ZonesMapActivity activity;

    public ZoneFileCallback(ZonesMapActivity zonesMapActivity, int i) {
        this.mode = i;
        this.activity = zonesMapActivity;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        int i = ZonesMapActivity.ZERO;
        ZonesMapActivity zonesMapActivity = this.activity;
        Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
        Object obj = marker.getTag();
        // A tag that is not a String, including a missing tag, passes null to showZoneOptions.
        zonesMapActivity.showZoneOptions(obj instanceof String ? (String) obj : null);
        // Returning true consumes the click, so the map skips its default marker behavior of
        // moving the camera and opening an info window.
        return true;
    }

    @Override
    public void onActivityResult(Object obj) {
        ZonesMapActivity zonesMapActivity = this.activity;
        int i = this.mode;
        Uri uri = (Uri) obj;
        switch (i) {
            case 0:
                int i2 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                if (uri == null) {
                    return;
                }
                try {
                    // If the resolver returns a null stream, nothing is written but the success
                    // toast below still shows.
                    OutputStream outputStream = zonesMapActivity.getContentResolver().openOutputStream(uri);
                    if (outputStream != null) {
                        try {
                            byte[] bytes = ZoneStore.INSTANCE.exportJson().getBytes(Charsets.UTF_8);
                            Intrinsics.checkNotNullExpressionValue(bytes, "this as java.lang.String).getBytes(charset)");
                            outputStream.write(bytes);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(outputStream, th);
                                throw th2;
                            }
                        }
                        CloseableKt.closeFinally(outputStream, null);
                    }
                    // The second argument 1 is Toast.LENGTH_LONG and 0 is Toast.LENGTH_SHORT.
                    Toast.makeText(zonesMapActivity, R.string.zone_export_done, 1).show();
                    return;
                } catch (Exception unused) {
                    Toast.makeText(zonesMapActivity, R.string.zone_export_failed, 0).show();
                    return;
                }
            default:
                int i3 = ZonesMapActivity.ZERO;
                Intrinsics.checkNotNullParameter(zonesMapActivity, "this$0");
                if (uri == null) {
                    return;
                }
                try {
                    String str;
                    // Reading follows the same close-then-rethrow pattern as export, wrapped in a
                    // UTF-8 reader.
                    InputStream inputStream = zonesMapActivity.getContentResolver().openInputStream(uri);
                    if (inputStream != null) {
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                        try {
                            str = TextStreamsKt.readText(bufferedReader);
                        } catch (Throwable th) {
                            try {
                                throw th;
                            } catch (Throwable th2) {
                                CloseableKt.closeFinally(bufferedReader, th);
                                throw th2;
                            }
                        }
                        CloseableKt.closeFinally(bufferedReader, null);
                    } else {
                        // A null stream is treated as empty text, which is still passed to
                        // importFromJson.
                        str = "";
                    }
                    // The returned count picks the outcome. Above zero, the zones are redrawn and
                    // the count is shown in the message; zero or less only shows the "none" toast.
                    int importedCount = ZoneStore.INSTANCE.importFromJson(str);
                    if (importedCount > 0) {
                        zonesMapActivity.drawZones();
                        Toast.makeText(zonesMapActivity, zonesMapActivity.getString(R.string.zone_import_done, Integer.valueOf(importedCount)), 1).show();
                        return;
                    } else {
                        Toast.makeText(zonesMapActivity, R.string.zone_import_none, 0).show();
                        return;
                    }
                } catch (Exception unused2) {
                    // Any Exception thrown while opening, reading or importing ends here with a
                    // short toast, and nothing is redrawn.
                    Toast.makeText(zonesMapActivity, R.string.zone_import_failed, 0).show();
                    return;
                }
        }
    }
}
