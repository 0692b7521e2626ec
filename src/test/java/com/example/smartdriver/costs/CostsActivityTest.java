/*
 * Robolectric tests drive the costs screen through its views and dialogs, then check what
 * CostStoreHelper stored and the figures the screen shows. The helpers all use the activity field
 * a. The type helper fills an EditText on a dialog or on the activity, dialog drains the main
 * looper and returns the newest dialog, and press taps the positive button and drains again. The
 * second and third tests save vehicles or record offers first, then build a new activity so that
 * it loads them at setup.
 */
package com.example.smartdriver.costs;

import static org.junit.Assert.*;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import app.costs.CostStoreHelper;
import app.costs2.*;

import com.example.smartdriver.R;
import com.example.smartdriver.history.OfferRun;
import com.example.smartdriver.utils.OfferData;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CostsActivityTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with its own set-up activity;
     * tests that seed data replace it afterwards.
     */
    CostsActivity a = Robolectric.buildActivity(CostsActivity.class).setup().get();

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The root must be a Dialog or a CostsActivity and the id must name an EditText; anything else
     * fails with a ClassCastException.
     */
    static void type(Object root, int id, String value) {
        ((EditText) (root instanceof Dialog ? ((Dialog) root).findViewById(id) : ((CostsActivity) root).findViewById(id))).setText(value);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog() {
        // Draining first lets a dialog shown by the click just made register, so it is the one
        // returned; the cast is unchecked, so a wrong target type fails where the result is
        // assigned.
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    static void press(Dialog d) {
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's effects, such as a toast or the dialog closing, finish before the
        // caller asserts.
        ShadowLooper.idleMainLooper();
    }

    ViewGroup row(int index) {
        return (ViewGroup) ((LinearLayout) a.findViewById(R.id.vehicles_container)).getChildAt(index);
    }

    @Test
    public void vehiclesAreAddedEditedChosenAndDeleted() {
        a.findViewById(R.id.btn_add_vehicle).performClick();
        AlertDialog d = dialog();
        type(d, R.id.vehicle_name, "Carro");
        type(d, R.id.vehicle_plate, "aa-00-bb ");
        ((RadioGroup) d.findViewById(R.id.vehicle_fuel_group)).check(R.id.rb_fuel_petrol);
        // With consumption and price still empty the save is refused, and the toast names the
        // price field's label.
        press(d);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(((TextView) d.findViewById(R.id.vehicle_price_label)).getText()));
        // A decimal comma is read, but 0.5 is refused as too low and the dialog stays open.
        type(d, R.id.vehicle_consumption, "0,5");
        type(d, R.id.vehicle_price, "1.6");
        press(d);
        assertEquals(a.getString(R.string.vehicle_consumption_too_low), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        type(d, R.id.vehicle_consumption, "5,5");
        type(d, R.id.vehicle_fixed_cost, "100");
        ((RadioGroup) d.findViewById(R.id.vehicle_period_group)).check(R.id.rb_fixed_week);
        type(d, R.id.vehicle_extras, "40");
        d.findViewById(R.id.vehicle_inspection_button).performClick();
        DatePickerDialog picker = dialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 10);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, d.findViewById(R.id.vehicle_inspection_hint).getVisibility());
        press(d);
        assertFalse(d.isShowing());
        VehicleRecord car = (VehicleRecord) CostStoreHelper.loadVehicles(a).get(0);
        // The stored inspection date is the picked day at 23:59:00.000, so the expected value is
        // rebuilt that way.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 23, 59, 0);
        day.set(Calendar.MILLISECOND, 0);
        // The plate comes back trimmed and in upper case: "aa-00-bb " becomes "AA-00-BB".
        assertEquals(new VehicleRecord(car.id, "Carro", "AA-00-BB", FuelType.PETROL, 5.5, 1.6, 100.0, FixedPeriod.WEEK, 40.0,
                day.getTimeInMillis()), car);
        assertEquals(car.id, CostStoreHelper.getActiveVehicleId(a));
        // 5.5 × 1.6 / 100 = 0.088 per km.
        assertEquals("0.088 €", text(R.id.cost_per_km));

        // Tapping a row reopens that vehicle in the dialog; only the price is changed here.
        row(0).performClick();
        d = dialog();
        type(d, R.id.vehicle_price, "2");
        press(d);
        assertEquals(2.0, ((VehicleRecord) CostStoreHelper.loadVehicles(a).get(0)).fuelPrice, 1e-9);

        a.findViewById(R.id.btn_add_vehicle).performClick();
        d = dialog();
        // Only name, consumption and price are filled, and the save still goes through.
        type(d, R.id.vehicle_name, "Mota");
        type(d, R.id.vehicle_consumption, "3");
        type(d, R.id.vehicle_price, "1.5");
        press(d);
        // The row's radio button makes it the active vehicle; its delete link asks first.
        row(1).getChildAt(0).performClick();
        VehicleRecord bike = (VehicleRecord) CostStoreHelper.loadVehicles(a).get(1);
        assertEquals(bike.id, CostStoreHelper.getActiveVehicleId(a));
        // 3 × 1.5 / 100 = 0.045 per km, now that the second vehicle is active.
        assertEquals("0.045 €", text(R.id.cost_per_km));
        // Child 2 of the first row is its delete link; confirming leaves only the second vehicle.
        row(0).getChildAt(2).performClick();
        press(dialog());
        assertEquals(Arrays.asList(bike), CostStoreHelper.loadVehicles(a));
    }

    @Test
    public void settingsGiveTheCostsAndTheGrossNeeded() {
        // Saved before the activity is rebuilt, so its setup loads this car: 520 fixed a month, no
        // extras and no inspection date.
        VehicleRecord car = new VehicleRecord("v1", "Carro", "", FuelType.DIESEL, 6.0, 1.5, 520.0, FixedPeriod.MONTH, 0.0, null);
        CostStoreHelper.saveVehicles(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(car)));
        a = Robolectric.buildActivity(CostsActivity.class).setup().get();
        // No button is pressed after typing, so the figures are expected to follow each field as
        // it changes.
        type(a, R.id.commission_input, "25");
        type(a, R.id.tax_reserve_input, "15");
        type(a, R.id.weekly_hours_input, "30");
        type(a, R.id.km_per_hour_input, "20");
        type(a, R.id.target_net_input, "10");
        // 0.09 per km; 520 a month is 120 a week, plus 54 of fuel over 30 h at 20 km/h; per hour
        // that is 4.00 fixed plus 1.80 of fuel; 60% is kept: (5.80 + 10) / 0.6.
        assertEquals("0.090 €", text(R.id.cost_per_km));
        assertEquals("174.00 €", text(R.id.cost_per_week));
        assertTrue(text(R.id.cost_per_hour).contains("4.00 €"));
        assertEquals("26.33 €", text(R.id.target_min_gross));
        // 174 a week over 30 h × 20 km/h = 600 km is 0.29 per km, and 0.29 / 0.6 ≈ 0.48.
        assertTrue(text(R.id.cost_min_per_km).endsWith("0.48 €"));
        assertTrue(text(R.id.km_per_hour_header).contains("160"));
        // A malformed number counts as 0.
        type(a, R.id.weekly_hours_input, "3o");
        assertEquals(0.0, CostStoreHelper.getWeeklyHours(a), 1e-9);
        // With 0 hours no km are driven, so fuel drops out and only the 120 weekly fixed cost is
        // left.
        assertEquals("120.00 €", text(R.id.cost_per_week));
    }

    @Test
    public void suggestsKmPerHourFromThirtyRecordedOffers() {
        OfferRun.resetLedger(a);
        OfferData[] offers = new OfferData[30];
        // 6 km in 12 min each, 30 km per hour.
        for (int i = 0; i < 30; i++) offers[i] = OfferRun.bolt((10 + i) + ",00 €", "1", "2", "5", "10", null, null);
        String hint = a.getString(R.string.costs_history_speed, "30");
        // Twenty-nine offers are one short; each new activity reads the history at setup, and
        // awaitLoads waits for that load to finish.
        OfferRun.record(a, Arrays.copyOf(offers, 29));
        a = Robolectric.buildActivity(CostsActivity.class).setup().get();
        OfferRun.awaitLoads();
        assertFalse(text(R.id.km_per_hour_header).contains(hint));
        // The thirtieth offer makes the header end with the 30 km/h hint.
        OfferRun.record(a, offers[29]);
        a = Robolectric.buildActivity(CostsActivity.class).setup().get();
        OfferRun.awaitLoads();
        assertTrue(text(R.id.km_per_hour_header).endsWith(hint));
    }
}
