package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.HOUR;
import static shift.ShiftTestSupport.record;

import android.content.Context;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import settings.AppSettings;
import shift.DriverProfile;
import shift.SegmentKind;
import shift.ShiftTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShiftQrActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private String payload(ShiftQrActivity activity) throws Exception {
        TextView text = activity.findViewById(R.id.tvPayload);
        ShiftTestSupport.await(() -> text.getText().length() > 0);
        String shown = text.getText().toString();
        text.setText("");
        return shown;
    }

    @Test
    public void theQrCarriesThePeriodsSummaryUnderTheDriversName() throws Exception {
        long now = System.currentTimeMillis();
        record(ctx, now - 26 * HOUR, now - 20 * HOUR, SegmentKind.WORK);
        record(ctx, now - 240 * HOUR, now - 236 * HOUR, SegmentKind.WORK);
        AppSettings.saveProfile(ctx, new DriverProfile("Ana Silva", "", "T-123", null, true, "", "", "", null));
        ShiftQrActivity activity = Robolectric.buildActivity(ShiftQrActivity.class).setup().get();

        String text = payload(activity);
        assertTrue(text, text.contains("Ana Silva") && text.contains("T-123") && text.contains("Shifts: 2\n"));
        QrView qr = activity.findViewById(R.id.qrView);
        assertEquals(text, qr.getPayload());
        assertEquals(ShiftMetaUtils.encodeMatrix(text).length, qr.modules.length);

        // The last week holds one of the two shifts.
        activity.findViewById(R.id.qr_period).performClick();
        ListView periods = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        periods.performItemClick(periods.getAdapter().getView(1, null, periods), 1, 1);
        assertEquals(activity.getString(R.string.qr_period_label, activity.getString(R.string.period_week)),
                ((TextView) activity.findViewById(R.id.qr_period)).getText().toString());
        assertTrue(payload(activity).contains("Shifts: 1\n"));
    }
}
