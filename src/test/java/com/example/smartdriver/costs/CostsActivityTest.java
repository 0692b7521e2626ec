package com.example.smartdriver.costs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.costs.CostStoreHelper;
import app.costs2.FixedPeriod;
import app.costs2.FuelType;
import app.costs2.VehicleRecord;

import com.example.smartdriver.R;
import com.example.smartdriver.history.OfferRun;
import com.example.smartdriver.utils.OfferData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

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

    static CostsActivity open() {
        return Robolectric.buildActivity(CostsActivity.class).setup().get();
    }

    static String text(CostsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    @SuppressWarnings("unchecked")
    static <T extends Dialog> T dialog() {
        ShadowLooper.idleMainLooper();
        return (T) ShadowDialog.getLatestDialog();
    }

    static void save(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    static View row(CostsActivity a, int index) {
        return ((LinearLayout) a.findViewById(R.id.vehicles_container)).getChildAt(index);
    }

    @Test
    public void vehiclesAreAddedEditedChosenAndDeleted() {
        CostsActivity a = open();
        a.findViewById(R.id.btn_add_vehicle).performClick();
        AlertDialog d = dialog();
        View form = d.findViewById(R.id.vehicle_name).getRootView();
        type(form, R.id.vehicle_name, "Carro");
        type(form, R.id.vehicle_plate, "aa-00-bb ");
        ((RadioGroup) d.findViewById(R.id.vehicle_fuel_group)).check(R.id.rb_fuel_petrol);
        save(d);
        assertTrue(d.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text(d, R.id.vehicle_price_label)));
        type(form, R.id.vehicle_consumption, "0,5");
        type(form, R.id.vehicle_price, "1.6");
        save(d);
        assertEquals(a.getString(R.string.vehicle_consumption_too_low), ShadowToast.getTextOfLatestToast());
        type(form, R.id.vehicle_consumption, "5,5");
        type(form, R.id.vehicle_fixed_cost, "100");
        ((RadioGroup) d.findViewById(R.id.vehicle_period_group)).check(R.id.rb_fixed_week);
        type(form, R.id.vehicle_extras, "40");
        d.findViewById(R.id.vehicle_inspection_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        Calendar in10 = Calendar.getInstance();
        in10.add(Calendar.DAY_OF_YEAR, 10);
        picker.updateDate(in10.get(Calendar.YEAR), in10.get(Calendar.MONTH), in10.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, d.findViewById(R.id.vehicle_inspection_hint).getVisibility());
        save(d);
        assertFalse(d.isShowing());
        VehicleRecord car = (VehicleRecord) CostStoreHelper.loadVehicles(a).get(0);
        assertEquals("AA-00-BB", car.plate);
        assertEquals(FuelType.PETROL, car.fuel);
        assertEquals(5.5, car.consumption, 1e-9);
        assertEquals(FixedPeriod.WEEK, car.fixedPeriod);
        assertEquals(40.0, car.monthlyExtras, 1e-9);
        in10.set(Calendar.HOUR_OF_DAY, 23);
        in10.set(Calendar.MINUTE, 59);
        in10.set(Calendar.SECOND, 0);
        in10.set(Calendar.MILLISECOND, 0);
        assertEquals(in10.getTimeInMillis(), (long) car.inspectionUntil);
        assertEquals(car.id, CostStoreHelper.getActiveVehicleId(a));
        assertEquals("0.088 €", text(a, R.id.cost_per_km));

        row(a, 0).performClick();
        d = dialog();
        assertEquals("Carro", ((EditText) d.findViewById(R.id.vehicle_name)).getText().toString());
        type(d.findViewById(R.id.vehicle_name).getRootView(), R.id.vehicle_price, "2");
        save(d);
        assertEquals(2.0, ((VehicleRecord) CostStoreHelper.loadVehicles(a).get(0)).fuelPrice, 1e-9);

        a.findViewById(R.id.btn_add_vehicle).performClick();
        d = dialog();
        form = d.findViewById(R.id.vehicle_name).getRootView();
        type(form, R.id.vehicle_name, "Mota");
        type(form, R.id.vehicle_consumption, "3");
        type(form, R.id.vehicle_price, "1.5");
        save(d);
        // The row's radio button chooses the active vehicle.
        ((LinearLayout) row(a, 1)).getChildAt(0).performClick();
        VehicleRecord bike = (VehicleRecord) CostStoreHelper.loadVehicles(a).get(1);
        assertEquals(bike.id, CostStoreHelper.getActiveVehicleId(a));
        assertEquals("0.045 €", text(a, R.id.cost_per_km));

        // Its delete link asks first.
        ((LinearLayout) row(a, 0)).getChildAt(2).performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(bike), CostStoreHelper.loadVehicles(a));
        assertEquals(1, ((LinearLayout) a.findViewById(R.id.vehicles_container)).getChildCount());
    }

    @Test
    public void settingsGiveTheCostsAndTheGrossNeeded() {
        VehicleRecord car = new VehicleRecord("v1", "Carro", "", FuelType.DIESEL, 6.0, 1.5, 520.0, FixedPeriod.MONTH, 0.0, null);
        CostStoreHelper.saveVehicles(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(car)));
        CostsActivity a = open();
        type(a.getWindow().getDecorView(), R.id.commission_input, "25");
        type(a.getWindow().getDecorView(), R.id.tax_reserve_input, "15");
        type(a.getWindow().getDecorView(), R.id.weekly_hours_input, "30");
        type(a.getWindow().getDecorView(), R.id.km_per_hour_input, "20");
        type(a.getWindow().getDecorView(), R.id.target_net_input, "10");
        // 6 l at 1.50 per 100 km; 520 a month is 120 a week, 4.00 per hour over 30 h; with
        // 1.80 per hour of fuel at 20 km/h, 5.80 per hour; 60% is kept, so (5.80 + 10) / 0.6.
        assertEquals("0.090 €", text(a, R.id.cost_per_km));
        assertEquals("5.80 €", text(a, R.id.cost_per_week));
        assertTrue(text(a, R.id.cost_per_hour).contains("4.00 €"));
        assertEquals("26.33 €", text(a, R.id.target_min_gross));
        assertTrue(text(a, R.id.cost_min_per_km).endsWith("0.48 €"));
        assertTrue(text(a, R.id.km_per_hour_header).contains("160"));
        // A malformed number counts as 0.
        type(a.getWindow().getDecorView(), R.id.weekly_hours_input, "3o");
        assertEquals(0.0, CostStoreHelper.getWeeklyHours(a), 1e-9);
        assertEquals("1.80 €", text(a, R.id.cost_per_week));
    }

    @Test
    public void suggestsKmPerHourFromThirtyRecordedOffers() {
        CostsActivity a = open();
        OfferRun.resetLedger(a);
        List<OfferData> offers = new ArrayList<>();
        // 6 km in 12 min each, 30 km per hour.
        for (int i = 0; i < 30; i++) offers.add(OfferRun.bolt((10 + i) + ",00 €", "1", "2", "5", "10", null, null));
        OfferRun.record(a, offers.subList(0, 29).toArray(new OfferData[0]));
        a = open();
        OfferRun.awaitLoads();
        assertFalse(text(a, R.id.km_per_hour_header).contains(a.getString(R.string.costs_history_speed, "30")));
        OfferRun.record(a, offers.get(29));
        a = open();
        OfferRun.awaitLoads();
        assertTrue(text(a, R.id.km_per_hour_header).endsWith(a.getString(R.string.costs_history_speed, "30")));
    }
}
