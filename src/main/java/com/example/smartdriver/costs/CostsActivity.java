/*
 * Lets the user keep a list of vehicles and the shift settings that turn their running costs into
 * hourly targets. onCreate fills costEntries from storage, binds five numeric inputs to
 * CostsCallback instances told apart by an index, then draws the vehicle list, the cost summary
 * and the speed header, and starts an async ledger load. renderEntries rebuilds one row per
 * vehicle, with row tap, radio and delete routed through VehicleActionListener with indexes 0 to
 * 2. showEditDialog builds the add or edit form. Its inspection date lives in one Ref.ObjectRef
 * shared by the date picker, bindExpiryViews and the dialog's show listener. Settings are read
 * from the "smartdriver_costs_prefs" preferences, partly through CostStoreHelper.
 */
package com.example.smartdriver.costs;

import shift.ActionClickListener;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.example.smartdriver.R;
import com.example.smartdriver.history.OfferLedger;
import com.example.smartdriver.utils.CurrencyPref;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.costs.CostStoreHelper;

import app.costs2.FixedPeriod;
import app.costs2.FuelRadioListener;
import app.costs2.FuelType;
import app.costs2.InspectionDatePickerListener;
import app.costs2.DialogShowListener;
import app.costs2.NumberTextWatcher;
import app.costs2.CostsCallback;
import app.costs2.VehicleRecord;
import app.costs2.VehicleActionListener;

import calc.ShiftCalculator;

public final class CostsActivity extends AppCompatActivity {
    public static final int INITIAL_VALUE = 0;
    public Double historyKmPerHour;
    public final ArrayList<VehicleRecord> costEntries;

    public CostsActivity() {
        this.costEntries = new ArrayList<>();
    }

    /**
     * Sets the button text to the shared inspection date, in the device's medium date style, or to
     * the pick prompt when no date is set. The hint shows only for an expired date or one at most
     * 30 days away, red for expired and amber for near; in every other case it is hidden.
     */
    public static final void bindExpiryViews(Ref.ObjectRef inspectionUntil, Button btn, TextView hint, CostsActivity activity) {
        Number expiry = (Long) inspectionUntil.element;
        String formatted;
        if (expiry != null) {
            Object[] dateArgs = new Object[1];
            long expiryMs = expiry.longValue();
            dateArgs[0] = DateFormat.getMediumDateFormat(activity).format(new Date(expiryMs));
            formatted = activity.getString(R.string.vehicle_inspection_until, dateArgs);
            if (formatted == null) {
                formatted = activity.getString(R.string.vehicle_inspection_pick);
            }
        } else {
            formatted = activity.getString(R.string.vehicle_inspection_pick);
        }
        btn.setText(formatted);
        Number inspectionUntil2 = (Long) inspectionUntil.element;
        UUID.randomUUID().toString();
        FuelType fuelType = FuelType.PETROL;
        FixedPeriod fixedPeriod = FixedPeriod.WEEK;
        long currentTimeMillis = System.currentTimeMillis();
        Long days;
        if (inspectionUntil2 != null) {
            // Integer division truncates toward zero. An expiry 36 hours ahead gives 1 day and one
            // 36 hours past gives -1, but one only 12 hours past gives 0, so it counts as due
            // today rather than expired.
            days = (inspectionUntil2.longValue() - currentTimeMillis) / 86400000L;
        } else {
            days = null;
        }
        if (days == null) {
            hint.setVisibility(8);
        } else if (days < 0L) {
            hint.setVisibility(0);
            hint.setText(activity.getString(R.string.vehicle_inspection_expired));
            hint.setTextColor(ContextCompat.getColor(activity, R.color.sd_danger));
        } else if (days <= 30L) {
            hint.setVisibility(0);
            // days is between 0 and 30 here, so the int cast keeps the value; it both picks the
            // plural form and fills the number.
            hint.setText(activity.getResources().getQuantityString(R.plurals.inspection_days_left, (int) days.longValue(), Integer.valueOf((int) days.longValue())));
            hint.setTextColor(ContextCompat.getColor(activity, R.color.sd_warning));
        } else {
            hint.setVisibility(8);
        }
    }

    /**
     * Only the electric radio switches the consumption, price and hint texts to electric wording;
     * every other fuel, hybrid included, keeps the fuel wording. showEditDialog calls it once so
     * the labels match the fuel already checked before any change.
     */
    public static final void updateUnitLabels(RadioGroup group, TextView consumptionLabel, CostsActivity activity, TextView fuelPriceLabel, TextView consumptionHint) {
        boolean isElectric = group.getCheckedRadioButtonId() == R.id.rb_fuel_electric;
        consumptionLabel.setText(activity.getString(isElectric ? R.string.vehicle_consumption_electric : R.string.vehicle_consumption_fuel));
        fuelPriceLabel.setText(activity.getString(isElectric ? R.string.vehicle_price_electric : R.string.vehicle_price_fuel));
        consumptionHint.setText(activity.getString(isElectric ? R.string.vehicle_consumption_hint_electric : R.string.vehicle_consumption_hint_fuel));
    }

    /**
     * Zero yields an empty string, so unset fields show blank. The decimal separator stops the
     * zero trim: "10.00" becomes "10." and then "10", and "12.50" becomes "12.5". The root locale
     * gives ASCII digits, which parseDecimal reads back.
     */
    public static String formatAmount(double value) {
        if (value == 0.0d) return "";
        String formatted = String.format(Locale.ROOT, "%.2f", Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
        return StringsKt.trimEnd(StringsKt.trimEnd(formatted, '0'), '.', ',');
    }

    /**
     * Uses the device locale, so the separator can be a comma, unlike formatAmount's root-locale
     * output; always two decimals, for example 3.5 with "€" gives "3.50 €" in an English locale.
     */
    public static String formatWithUnit(double value, String unit) {
        Locale locale = Locale.getDefault();
        return String.format(locale, "%.2f %s", Arrays.copyOf(new Object[]{Double.valueOf(value), unit}, 2));
    }

    /**
     * Every comma becomes a dot first, so "12,5" reads as 12.5. Text that still fails to parse
     * yields 0.0, which matches formatAmount showing zero as blank; this includes empty text and
     * "1,234.5", which becomes "1.234.5".
     */
    public static double parseDecimal(String text) {
        Double value = StringsKt.toDoubleOrNull(StringsKt.replace(text, ',', '.', false));
        return value != null ? value.doubleValue() : 0.0d;
    }

    /**
     * Truncates rather than rounds: 12 dp at density 2.625 gives 31.5, stored as 31 px.
     */
    public final int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    /**
     * The text is set before the watcher is attached, so the prefill never reaches the callback; a
     * zero default shows as an empty field.
     */
    public final void bindField(int fieldId, double defaultValue, Function1 callback) {
        EditText field = (EditText) findViewById(fieldId);
        field.setText(formatAmount(defaultValue));
        field.addTextChangedListener(new NumberTextWatcher(callback, this));
    }

    /**
     * Fills the form from the given record, or for a new vehicle from a record with a random id,
     * empty name and plate, diesel, zero amounts, a monthly period and no inspection date. The
     * title tells add from edit by whether a record was passed.
     */
    public final void showEditDialog(final VehicleRecord existing) {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_vehicle, null);
        EditText nameInput = (EditText) dialogView.findViewById(R.id.vehicle_name);
        EditText plateInput = (EditText) dialogView.findViewById(R.id.vehicle_plate);
        RadioGroup fuelGroup = (RadioGroup) dialogView.findViewById(R.id.vehicle_fuel_group);
        EditText consumptionInput = (EditText) dialogView.findViewById(R.id.vehicle_consumption);
        EditText fuelPriceInput = (EditText) dialogView.findViewById(R.id.vehicle_price);
        EditText fixedCostInput = (EditText) dialogView.findViewById(R.id.vehicle_fixed_cost);
        RadioGroup periodGroup = (RadioGroup) dialogView.findViewById(R.id.vehicle_period_group);
        EditText extraInput = (EditText) dialogView.findViewById(R.id.vehicle_extras);
        final TextView consumptionUnitLabel = (TextView) dialogView.findViewById(R.id.vehicle_consumption_label);
        final TextView fuelPriceUnitLabel = (TextView) dialogView.findViewById(R.id.vehicle_price_label);
        final VehicleRecord entry = existing != null ? existing : new VehicleRecord(UUID.randomUUID().toString(), "", "", FuelType.DIESEL, 0.0d, 0.0d, 0.0d, FixedPeriod.MONTH, 0.0d, null);
        nameInput.setText(entry.name);
        plateInput.setText(entry.plate);
        consumptionInput.setText(formatAmount(entry.consumption));
        fuelPriceInput.setText(formatAmount(entry.fuelPrice));
        fixedCostInput.setText(formatAmount(entry.fixedCost));
        extraInput.setText(formatAmount(entry.monthlyExtras));
        int fuelId;
        // The radio is chosen by enum ordinal, so this mapping holds only while FuelType keeps its
        // constants in the order petrol, diesel, LPG, electric, hybrid.
        switch (entry.fuel.ordinal()) {
            case 0: fuelId = R.id.rb_fuel_petrol;
                break;
            case 1: fuelId = R.id.rb_fuel_diesel;
                break;
            case 2: fuelId = R.id.rb_fuel_lpg;
                break;
            case 3: fuelId = R.id.rb_fuel_electric;
                break;
            case 4: fuelId = R.id.rb_fuel_hybrid;
                break;
            default: throw new NoWhenBranchMatchedException();
        }
        fuelGroup.check(fuelId);
        // Any period other than WEEK checks the monthly radio.
        periodGroup.check(entry.fixedPeriod == FixedPeriod.WEEK ? R.id.rb_fixed_week : R.id.rb_fixed_month);
        final TextView consumptionHint = (TextView) dialogView.findViewById(R.id.vehicle_consumption_hint);
        fuelGroup.setOnCheckedChangeListener(new FuelRadioListener(fuelGroup, consumptionUnitLabel, this, fuelPriceUnitLabel, consumptionHint));
        updateUnitLabels(fuelGroup, consumptionUnitLabel, this, fuelPriceUnitLabel, consumptionHint);
        final Button inspectionDateBtn = (Button) dialogView.findViewById(R.id.vehicle_inspection_button);
        final TextView inspectionExpiryHint = (TextView) dialogView.findViewById(R.id.vehicle_inspection_hint);
        // A shared mutable holder, so a date picked through the button listener replaces element
        // and is then seen by bindExpiryViews and the show listener without copying.
        final Ref.ObjectRef inspectionUntil = new Ref.ObjectRef();
        inspectionUntil.element = entry.inspectionUntil;
        inspectionDateBtn.setOnClickListener(new InspectionDatePickerListener(inspectionUntil, inspectionDateBtn, inspectionExpiryHint, this));
        bindExpiryViews(inspectionUntil, inspectionDateBtn, inspectionExpiryHint, this);
        int titleRes = existing == null ? R.string.vehicle_add_title : R.string.vehicle_edit_title;
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(titleRes);
        builder.setView(dialogView);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.vehicle_save, null);
        AlertDialog alertDialog = builder.create();
        // Both buttons get no listener here; the show listener receives every input, the shared
        // date holder, the dialog itself and the record being edited, and it is attached before
        // show() so it runs when the dialog first appears.
        DialogShowListener showListener = new DialogShowListener(inspectionUntil, nameInput, consumptionInput, fuelPriceInput, plateInput, fixedCostInput, extraInput, fuelGroup, periodGroup, consumptionUnitLabel, fuelPriceUnitLabel, this, alertDialog, entry);
        Dialog dialog = alertDialog;
        dialog.setOnShowListener(showListener);
        dialog.show();
    }

    /**
     * With no active vehicle it shows the empty hint, hides the grid and blanks or dashes every
     * target field, then returns. Otherwise every figure is computed from that vehicle and the
     * stored hours, speed, commission and tax reserve, and shown in the chosen currency and
     * distance unit.
     */
    public final void updateSummary() {
        VehicleRecord vehicle = CostStoreHelper.getActiveVehicle(this);
        TextView emptyHint = (TextView) findViewById(R.id.summary_empty);
        View gridContainer = findViewById(R.id.summary_grid);
        TextView minGrossLabel = (TextView) findViewById(R.id.target_min_gross);
        if (vehicle == null) {
            emptyHint.setVisibility(0);
            gridContainer.setVisibility(8);
            minGrossLabel.setText("\u2014");
            ((TextView) findViewById(R.id.target_text)).setText("");
            ((TextView) findViewById(R.id.target_hint)).setText("");
            ((TextView) findViewById(R.id.cost_min_per_km)).setText("");
            return;
        }
        emptyHint.setVisibility(8);
        gridContainer.setVisibility(0);
        String symbol = CurrencyPref.INSTANCE.symbol(this);
        String distUnit = CurrencyPref.INSTANCE.distanceUnit(this);
        double hours = CostStoreHelper.getWeeklyHours(this);
        double speed = CostStoreHelper.getKmPerHour(this);
        double commission = CostStoreHelper.getCommissionPct(this);
        double tax = CostStoreHelper.getTaxReservePct(this);
        ((TextView) findViewById(R.id.cost_per_km_label)).setText(getString(R.string.costs_per_distance_label, distUnit));
        ((TextView) findViewById(R.id.cost_per_km)).setText(String.format(Locale.getDefault(), "%.3f %s", Double.valueOf(ShiftCalculator.costPerKm(vehicle)), symbol));
        ((TextView) findViewById(R.id.cost_per_week)).setText(formatWithUnit(ShiftCalculator.weeklyCost(vehicle, hours, speed), symbol));
        double fixedPerHour = ShiftCalculator.fixedPerHour(vehicle, hours);
        // Hourly fuel cost is the per-distance cost times the stored speed: 0.09 per km at 18 km/h
        // gives 1.62 per hour.
        double fuelPerHour = ShiftCalculator.costPerKm(vehicle) * speed;
        TextView perHourText = (TextView) findViewById(R.id.cost_per_hour);
        // A zero or negative per-distance cost shows the missing-data text instead of the fixed
        // and fuel hourly split.
        if (ShiftCalculator.costPerKm(vehicle) <= 0.0d) {
            perHourText.setText(getString(R.string.costs_per_hour_missing));
        } else {
            perHourText.setText(getString(R.string.costs_per_hour, formatWithUnit(fixedPerHour, symbol), formatWithUnit(fuelPerHour, symbol), String.format(Locale.getDefault(), "%.0f", Double.valueOf(speed)), distUnit));
        }
        // Read straight from preferences as a float with default 0; zero or a negative value means
        // no target, and the dash is shown.
        double targetNet = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("targetNetPerHour", 0.0f);
        double minGrossPerKm = ShiftCalculator.minGrossPerKm(vehicle, hours, speed, commission, tax);
        TextView targetText = (TextView) findViewById(R.id.target_text);
        if (targetNet > 0.0d) {
            targetText.setText(getString(R.string.costs_target, formatWithUnit(targetNet, symbol)));
            // Parte da receita que fica após comissão e reserva de impostos
            double netRatio = 1.0d - (commission + tax) / 100.0d;
            // Worked example: commission 25 and tax 15 leave 0.6; fixed 3.00 plus fuel 1.62 plus
            // target 12.00 is 16.62, and dividing by 0.6 gives 27.70 gross per hour. If commission
            // plus tax reaches 100, the ratio is zero or below and MAX_VALUE is shown instead of
            // dividing.
            double minGrossPerHour = netRatio <= 0.0d ? Double.MAX_VALUE : (fixedPerHour + fuelPerHour + targetNet) / netRatio;
            minGrossLabel.setText(formatWithUnit(minGrossPerHour, symbol));
            ((TextView) findViewById(R.id.target_hint)).setText(getString(R.string.costs_target_hint));
        } else {
            targetText.setText(getString(R.string.costs_target_none));
            minGrossLabel.setText("\u2014");
            ((TextView) findViewById(R.id.target_hint)).setText(getString(R.string.costs_target_hint_none));
        }
        ((TextView) findViewById(R.id.cost_min_per_km)).setText(getString(R.string.costs_min_per_km, formatWithUnit(minGrossPerKm, symbol)));
    }

    /**
     * Clears the container first, so calling it again after an edit rebuilds the list instead of
     * adding to it. An empty list gets one message view and nothing else.
     */
    public final void renderEntries() {
        LinearLayout container = (LinearLayout) findViewById(R.id.vehicles_container);
        container.removeAllViews();
        ArrayList<VehicleRecord> entries = this.costEntries;
        if (entries.isEmpty()) {
            TextView emptyMessage = new TextView(this);
            emptyMessage.setText(getString(R.string.costs_no_vehicles));
            emptyMessage.setTextColor(ContextCompat.getColor(this, R.color.sd_text_tertiary));
            emptyMessage.setTextSize(14f);
            container.addView(emptyMessage);
            return;
        }
        // With no stored active id the first vehicle is treated as active; a stored id that
        // matches no entry leaves every radio unchecked.
        String activeId = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getString("activeVehicle", null);
        if (activeId == null) {
            activeId = ((VehicleRecord) CollectionsKt.first(entries)).id;
        }
        String currency = CurrencyPref.INSTANCE.symbol(this);
        for (final VehicleRecord entry : entries) {
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(16);
            row.setPadding(0, dp(8), 0, dp(8));
            row.setClickable(true);
            row.setOnClickListener(new VehicleActionListener(this, entry, 0));
            RadioButton radio = new RadioButton(this);
            radio.setChecked(Intrinsics.areEqual(entry.id, activeId));
            radio.setButtonTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.sd_primary)));
            radio.setOnClickListener(new VehicleActionListener(this, entry, 1));
            row.addView(radio);
            LinearLayout textColumn = new LinearLayout(this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            TextView nameLabel = new TextView(this);
            String label = entry.plate;
            // A blank plate shows the name alone; otherwise it shows "name · plate".
            nameLabel.setText(StringsKt.isBlank(label) ? entry.name : entry.name + " \u00b7 " + label);
            nameLabel.setTextColor(ContextCompat.getColor(this, R.color.sd_text_primary));
            nameLabel.setTextSize(16f);
            textColumn.addView(nameLabel);
            // Consumption is per 100 distance units, so 6.5 per 100 at a price of 1.80 gives 0.117
            // per unit; unlike the summary, no fixed costs are included.
            double kmCost = (entry.consumption / 100.0d) * entry.fuelPrice;
            TextView costLabel = new TextView(this);
            Object[] costArgs = new Object[2];
            Locale locale = Locale.getDefault();
            costArgs[0] = String.format(locale, "%.3f %s", Arrays.copyOf(new Object[]{Double.valueOf(kmCost), currency}, 2));
            CurrencyPref currencyPref = CurrencyPref.INSTANCE;
            costArgs[1] = currencyPref.distanceUnit(this);
            costLabel.setText(getString(R.string.vehicle_fuel_cost, costArgs));
            costLabel.setTextColor(ContextCompat.getColor(this, R.color.sd_text_secondary));
            costLabel.setTextSize(13f);
            textColumn.addView(costLabel);
            row.addView(textColumn);
            TextView deleteBtn = new TextView(this);
            deleteBtn.setText(getString(R.string.delete));
            deleteBtn.setTextColor(ContextCompat.getColor(this, R.color.sd_danger));
            deleteBtn.setTextSize(14f);
            deleteBtn.setPadding(dp(12), dp(6), 0, dp(6));
            deleteBtn.setClickable(true);
            deleteBtn.setOnClickListener(new VehicleActionListener(this, entry, 2));
            row.addView(deleteBtn);
            container.addView(row);
        }
    }

    public final void updateHeader() {
        // Read directly from preferences with a default of 18, which gives "144" for the 8-hour
        // shift below.
        double km = getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("kmPerHour", 18.0f);
        String distUnit = CurrencyPref.INSTANCE.distanceUnit(this);
        Object[] shiftKmArgs = new Object[2];
        Locale locale = Locale.getDefault();
        // Referência de um turno de 8 horas
        shiftKmArgs[0] = String.format(locale, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(km * 8)}, 1));
        shiftKmArgs[1] = distUnit;
        String text = getString(R.string.costs_reference_shift, shiftKmArgs);
        StringBuilder extraSuffix = new StringBuilder();
        // While this is null the header has no history suffix; when set, its rounded value is
        // added after a space.
        Double extra = this.historyKmPerHour;
        if (extra != null) {
            Object[] extraArgs = new Object[1];
            Locale locale2 = Locale.getDefault();
            extraArgs[0] = String.format(locale2, "%.0f", Arrays.copyOf(new Object[]{Double.valueOf(extra.doubleValue())}, 1));
            String extraLabel = getString(R.string.costs_history_speed, extraArgs);
            extraSuffix.append(" ");
            extraSuffix.append(extraLabel);
        }
        ((TextView) findViewById(R.id.km_per_hour_header)).setText(text + extraSuffix.toString());
    }

    /**
     * Order matters: vehicles are loaded before renderEntries draws them, and the fields are bound
     * before the first summary is computed. The ledger load starts last and reports through
     * CostsCallback index 0.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_costs);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        ActionBar titleActionBar = getSupportActionBar();
        if (titleActionBar != null) {
            titleActionBar.setTitle(getString(R.string.costs_title));
        }
        List<VehicleRecord> loaded = CostStoreHelper.loadVehicles(this);
        // costEntries is final and built empty in the constructor, so the stored vehicles are
        // added into it rather than assigned.
        this.costEntries.addAll(loaded);
        ((Button) findViewById(R.id.btn_add_vehicle)).setOnClickListener(new ActionClickListener(this, 7));
        bindField(R.id.commission_input, CostStoreHelper.getCommissionPct(this), new CostsCallback(this, 1));
        bindField(R.id.tax_reserve_input, CostStoreHelper.getTaxReservePct(this), new CostsCallback(this, 2));
        bindField(R.id.weekly_hours_input, CostStoreHelper.getWeeklyHours(this), new CostsCallback(this, 3));
        bindField(R.id.km_per_hour_input, CostStoreHelper.getKmPerHour(this), new CostsCallback(this, 4));
        bindField(R.id.target_net_input, getApplicationContext().getSharedPreferences("smartdriver_costs_prefs", 0).getFloat("targetNetPerHour", 0.0f), new CostsCallback(this, 5));
        renderEntries();
        updateSummary();
        updateHeader();
        OfferLedger.INSTANCE.loadAsync(this, new CostsCallback(this, 0));
    }

    @Override
    public final boolean onSupportNavigateUp() {
        getOnBackPressedDispatcher().onBackPressed();
        return true;
    }
}
