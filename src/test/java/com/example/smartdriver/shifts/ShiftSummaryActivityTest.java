package com.example.smartdriver.shifts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static shift.ShiftTestSupport.at;
import static shift.ShiftTestSupport.record;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import app.costs.CostStoreHelper;
import app.costs2.FixedPeriod;
import app.costs2.FuelType;
import app.costs2.VehicleRecord;
import app.shift.ShiftMetaUtils;

import com.example.smartdriver.R;
import com.example.smartdriver.utils.CurrencyPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shift.SegmentKind;
import shift.ShiftEntry;
import shift.ShiftTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ShiftSummaryActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void zone() {
        TimeZone.setDefault(null);
    }

    @Test
    public void theSummaryShowsTheShiftAndSavesOdometerAndEarningsWithLiveFiguresPerHour() {
        ShiftTestSupport.eveningZone();
        long start = at(0, 8, 0);
        record(ctx, start, at(0, 12, 0), SegmentKind.WORK);
        record(ctx, at(0, 12, 0), at(0, 12, 30), SegmentKind.REST);
        record(ctx, at(0, 12, 30), at(0, 14, 30), SegmentKind.WORK);
        record(ctx, at(0, 14, 30), at(0, 14, 40), SegmentKind.REST);
        record(ctx, at(0, 14, 40), at(0, 15, 40), SegmentKind.WORK);
        record(ctx, at(0, 15, 40), at(0, 16, 0), SegmentKind.UNCLASSIFIED);
        ShiftMetaUtils.saveEntry(ctx, new ShiftEntry("Golf", start, 124));
        CostStoreHelper.saveVehicles(ctx, new ArrayList<>(Collections.singletonList(
                new VehicleRecord("v1", "Golf", "", FuelType.DIESEL, 5.0, 2.0, 0.0, FixedPeriod.MONTH, 0.0, null))));
        ShiftSummaryActivity activity = Robolectric.buildActivity(ShiftSummaryActivity.class,
                new Intent().putExtra("shift_start", start)).setup().get();

        assertEquals("Golf", ((TextView) activity.findViewById(R.id.shift_summary_vehicle)).getText().toString());
        assertEquals("7 h 00 min", ((TextView) activity.findViewById(R.id.shift_summary_work)).getText().toString());
        assertEquals("Breaks: 30 min\n" + activity.getResources().getQuantityString(R.plurals.summary_stops_line, 1, 1)
                        + "\nUnclassified: 20 min",
                ((TextView) activity.findViewById(R.id.shift_summary_breakdown)).getText().toString());

        // 84 over 7 h is 12/h gross; 140 km at 0.10 a km leaves 70, 10/h net.
        ((EditText) activity.findViewById(R.id.shift_summary_startKm)).setText("1000");
        ((EditText) activity.findViewById(R.id.shift_summary_endKm)).setText("1140");
        ((EditText) activity.findViewById(R.id.shift_summary_bolt)).setText("84");
        String symbol = CurrencyPref.INSTANCE.symbol(activity);
        assertEquals(activity.getString(R.string.metric_gross, ShiftSummaryActivity.formatMoney(12), symbol) + "\n"
                        + activity.getString(R.string.metric_effective, ShiftSummaryActivity.formatMoney(10), symbol),
                ((TextView) activity.findViewById(R.id.shift_summary_total)).getText().toString());

        activity.findViewById(R.id.shift_summary_record).performClick();
        assertTrue(activity.isFinishing());
        ShiftEntry saved = ShiftMetaUtils.findEntry(ctx, start);
        assertEquals("Golf", saved.vehicle);
        assertEquals(Long.valueOf(140), saved.distance());
        assertEquals(84.0, saved.bolt, 0.0);
        assertNull(saved.uber);
    }
}
